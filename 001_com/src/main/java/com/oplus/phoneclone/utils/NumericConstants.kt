/*
 * Holds one shared float constant equal to one million.
 */
package com.oplus.phoneclone.utils

object NumericConstants {
    internal const val million = 1_000_000f
}
