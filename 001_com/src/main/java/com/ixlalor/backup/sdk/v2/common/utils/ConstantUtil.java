/*
 * Holds one shared string constant used as a root path name.
 */
package com.ixlalor.backup.sdk.v2.common.utils;

public class ConstantUtil {
    public static final String ROOT_PATH = "opbackup";
}
