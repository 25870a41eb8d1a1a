package com.oplus.backuprestore.compat.app

/**
 * App ops facade: sets an op's mode through the implementation for the running system.
 */
class AppOpsManagerCompat(private val proxy: IAppOpsManagerCompat) {

    companion object {
        @JvmStatic
        fun getInstance(): AppOpsManagerCompat = Holder.instance

        private object Holder {
            /**
             * Created on the first getInstance call.
             */
            val instance = AppOpsManagerCompat(createAppOpsManagerCompat())
        }
    }

    /**
     * Sets op [code] of [pkgName] running as [uid] to [mode].
     */
    fun setMode(code: Int, uid: Int, pkgName: String, mode: Int) {
        // The uid goes before the op code here, while setMode takes the code first.
        applyAppOpsMode(proxy, uid, code, pkgName, mode)
    }
}
