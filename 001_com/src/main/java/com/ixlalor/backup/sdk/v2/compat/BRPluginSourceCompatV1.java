/*
 * Declares an empty class with no fields or methods.
 */
package com.ixlalor.backup.sdk.v2.compat;

public class BRPluginSourceCompatV1 {
}
