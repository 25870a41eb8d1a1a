package com.oplus.phoneclone.processor

/**
 * A side of a transfer that runs plugins over its connection to the other phone.
 */
interface PluginProcess {
    /** The transfer session to the other phone runs. */
    fun isConnected(): Boolean

    /** Connecting to the other phone (or waiting for it) is under way. */
    fun isConnecting(): Boolean
}
