/*
 * Declares an empty final class with no members or behavior.
 */
package com.oplus.phoneclone.utils;

public final class SpareMarkerA {}
