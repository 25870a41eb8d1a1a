package com.oplus.phoneclone.utils

/**
 * How the code book (the app that keeps passwords) may be installed and restored: whether it may
 * go on without a lock screen password, from which plugin version on.
 */
class CodeBookConfig(private val passwordFree: Boolean, private val minVersion: Int) {

    /**
     * True when install and restore may go on without a lock screen password.
     */
    fun isPasswordFree(): Boolean = passwordFree

    fun minVersion(): Int = minVersion
}
