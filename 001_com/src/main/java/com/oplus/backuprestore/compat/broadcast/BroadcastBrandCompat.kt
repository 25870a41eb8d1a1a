/*
 * Forwards each broadcast request to an implementation picked from OSVersionCompat. On OS 11.3
 * that is BroadcastBrandCompatV113, which sends real broadcasts; otherwise it is
 * BroadcastBrandCompatVL. Every override here only delegates through impl.
 */
package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class BroadcastBrandCompat : BroadcastCompat() {
    @Volatile
    private var instance: BroadcastBrandCompat? = null

    // Created on first use and reused afterwards
    private val impl: BroadcastBrandCompat?
        get() {
            if (instance == null) {
                val osCompat = OSVersionCompat.getInstance()
                // The version check runs only while instance is null, so the chosen subclass stays
                // fixed for this object even if the reported version changes later.
                instance = if (osCompat.isOsVersion11_3()) BroadcastBrandCompatV113()
                else BroadcastBrandCompatVL()
            }
            return instance
        }

    override fun sendRestoreStart() {
        impl?.sendRestoreStart()
    }

    override fun sendRestoreEnd() {
        impl?.sendRestoreEnd()
    }

    override fun sendChangeOverEnd(bundle: Bundle) {
        impl?.sendChangeOverEnd(bundle)
    }

    override fun sendProcessorStart() {
        impl?.sendProcessorStart()
    }

    override fun sendProcessorEnd() {
        impl?.sendProcessorEnd()
    }
}
