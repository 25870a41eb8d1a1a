/*
 * Gives callers one shared IWallet that forwards every call, arguments and all, to a delegate
 * chosen once when getInstance is first called. The Holder object builds that delegate lazily:
 * isDomesticEnabled decides whether a separate implementation is loaded by class name or the local
 * no-op WalletProxy is used.
 */
package com.oplus.backuprestore.compat.wallet

import com.finshell.wallet.clonephone.ShiftingListener
import com.finshell.wallet.clonephone.WltResult
import com.finshell.wallet.clonephone.bean.ShiftResult
import com.finshell.wallet.clonephone.bean.ShiftResultDetails
import com.finshell.wallet.clonephone.bean.ShiftableNfcInfo
import com.finshell.wallet.clonephone.bean.UnhandledNfcInfo
import com.finshell.wallet.clonephone.util.WltFeature
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic
import callback.Callback

class WalletCompat(private val delegate: IWallet) : IWallet {

    override fun startShifting(listener: ShiftingListener?, callback: Callback<Unit>?) {
        return delegate.startShifting(listener, callback)
    }

    override fun getShiftResult(callback: Callback<WltResult<ShiftResult>>?) {
        return delegate.getShiftResult(callback)
    }

    override fun setState(state: Int) {
        return delegate.setState(state)
    }

    override fun isFeatureSupported(feature: WltFeature, callback: Callback<WltResult<Boolean>>?) {
        return delegate.isFeatureSupported(feature, callback)
    }

    override fun getUnhandledNfcInfo(callback: Callback<WltResult<UnhandledNfcInfo>>?) {
        return delegate.getUnhandledNfcInfo(callback)
    }

    override fun cancelShifting(callback: Callback<WltResult<Unit>>?) {
        return delegate.cancelShifting(callback)
    }

    override fun registerShiftingListener(listener: ShiftingListener?, callback: Callback<WltResult<Unit>>?) {
        return delegate.registerShiftingListener(listener, callback)
    }

    override fun getShiftableNfcInfo(callback: Callback<WltResult<ShiftableNfcInfo>>?) {
        return delegate.getShiftableNfcInfo(callback)
    }

    override fun getShiftResultDetails(callback: Callback<WltResult<ShiftResultDetails>>?) {
        return delegate.getShiftResultDetails(callback)
    }

    override fun dispose() {
        return delegate.dispose()
    }

    override fun setShiftEnabled(enabled: Boolean?, callback: Callback<WltResult<Unit>>?) {
        return delegate.setShiftEnabled(enabled, callback)
    }

    companion object {
        @JvmStatic
        fun getInstance(): WalletCompat = Holder.instance

        /**
         * Always returns false, so Holder never takes the reflective branch and the shared
         * instance ends in WalletProxy.
         */
        fun isDomesticEnabled(): Boolean {
            // 国内版暂不上支持
            return false
        }

        private object Holder {
            val proxy = if (isDomesticEnabled()) {
                // The cast to a nullable type lets a null result through to the fallback below,
                // but still throws if the loaded object is not an IWallet.
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.domestic.wallet.WalletProxy") as IWallet?
            } else {
                WalletCompat(WalletProxy())
            }
            /**
             * With isDomesticEnabled false, proxy is already a WalletCompat around a WalletProxy,
             * so calls pass through two forwarding layers before reaching the no-op methods; a
             * null proxy from the reflective branch falls back to WalletProxy.
             */
            val instance: WalletCompat = WalletCompat(proxy ?: WalletProxy())
        }
    }
}
