package com.oplus.backuprestore.compat.app.usage

import android.os.Build
import e3.StorageStatsEntry

/**
 * App storage stats facade: the implementation for the running Android level answers.
 */
class AppStorageStatsCompat(private val proxy: IAppStorageStatsCompat) : IAppStorageStatsCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): AppStorageStatsCompat = Holder.instance

        private object Holder {
            /**
             * The implementation is chosen once, by SDK level, on the first getInstance call.
             */
            val instance = AppStorageStatsCompat(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppStorageStatsCompatVO() else AppStorageStatsCompatVL()
            )
        }
    }

    /**
     * The storage [pkgName] uses for user [userId], or null without a package name.
     */
    fun getAppStorageStats(pkgName: String?, userId: Int): StorageStatsEntry? = queryAppStats(pkgName, userId)
}
