package com.oplus.backuprestore.compat.storage

import android.os.Build

/**
 * The temporary storage implementation for the running Android level, created on first use.
 */
object TmpStorageCompatFactory {

    /**
     * Decided once per process: V and later take VV, and everything else takes VL.
     */
    private val compat: ITmpStorageManagerCompat by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) TmpStorageCompatVV() else TmpStorageCompatVL()
    }

    @JvmStatic
    fun getInstance(): ITmpStorageManagerCompat = compat
}
