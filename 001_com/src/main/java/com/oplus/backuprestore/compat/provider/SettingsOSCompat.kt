/*
 * Sends settings writes and the network-switch read and write to one implementation chosen on
 * first use. It picks SettingsOSCompatV113 when OSVersionCompat reports 11.3 and
 * SettingsOSCompatVL otherwise, then caches that choice for later calls.
 */
package com.oplus.backuprestore.compat.provider

import android.content.Context
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Seeing as ROM diff for different version exists, following compatible api is needed
 */
open class SettingsOSCompat : SettingsCompat() {

    @Volatile
    private var delegate: SettingsOSCompat? = null

    /**
     * The field is volatile but the check and the store are not synchronised, so concurrent first
     * calls may each build an instance, and the later write is kept.
     */
    private fun getDelegate(): SettingsOSCompat? {
        val localDelegate = delegate ?: if (OSVersionCompat.getInstance().isOsVersion11_3()) {
            SettingsOSCompatV113()
        } else {
            SettingsOSCompatVL()
        }
        delegate = localDelegate
        return delegate
    }

    override fun putSetting(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean {
        // Both delegate classes extend this class but override all three methods, so a call ends
        // in the delegate instead of going back into getDelegate.
        return getDelegate()?.putSetting(tableType, fieldType, key, value) ?: false
    }

    override fun readNetworkSwitch(context: Context): Int {
        return getDelegate()?.readNetworkSwitch(context) ?: -1
    }

    override fun writeNetworkSwitch(value: Int) {
        getDelegate()?.writeNetworkSwitch(value)
    }
}
