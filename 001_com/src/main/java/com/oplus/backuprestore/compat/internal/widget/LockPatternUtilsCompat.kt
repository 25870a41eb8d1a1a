/*
 * Gives callers one shared wrapper that forwards every query, through Kotlin interface delegation,
 * to the proxy kept in Holder.
 */
package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class LockPatternUtilsCompat (private val proxy:ILockPatternUtilsCompat) : ILockPatternUtilsCompat by proxy {

    companion object {

        // The proxy is created by reflection from its class name on first access.
        private object Holder{
            /**
             * If the reflected object is not an ILockPatternUtilsCompat, this cast throws and
             * Holder fails to initialize, so getInstance fails too.
             */
            private val proxy = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.internal.widget.LockPatternUtilsCompatProxy") as ILockPatternUtilsCompat

            private val compat = LockPatternUtilsCompat(proxy)

            fun getCompat(): LockPatternUtilsCompat {
                return compat
            }

            fun getProxy(): ILockPatternUtilsCompat {
                return proxy
            }
        }

        @JvmStatic
        fun getInstance(): LockPatternUtilsCompat = Holder.getCompat()
    }
}
