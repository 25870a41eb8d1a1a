/*
 * Implements every IWallet method as an empty body that ignores its arguments and never invokes
 * the callback or listener it receives. It is the delegate WalletCompat uses when no other
 * implementation is loaded, so a caller waiting on a callback from it gets no reply and must not
 * block on one.
 */
package com.oplus.backuprestore.compat.wallet

import com.finshell.wallet.clonephone.ShiftingListener
import com.finshell.wallet.clonephone.WltResult
import com.finshell.wallet.clonephone.bean.ShiftResult
import com.finshell.wallet.clonephone.bean.ShiftResultDetails
import com.finshell.wallet.clonephone.bean.ShiftableNfcInfo
import com.finshell.wallet.clonephone.bean.UnhandledNfcInfo
import com.finshell.wallet.clonephone.util.WltFeature
import callback.Callback

class WalletProxy: IWallet {
    override fun startShifting(listener: ShiftingListener?, callback: Callback<Unit>?) {}
    override fun getShiftResult(callback: Callback<WltResult<ShiftResult>>?) {}
    override fun setState(state: Int) {}
    override fun isFeatureSupported(feature: WltFeature, callback: Callback<WltResult<Boolean>>?) {}
    override fun getUnhandledNfcInfo(callback: Callback<WltResult<UnhandledNfcInfo>>?) {}
    override fun cancelShifting(callback: Callback<WltResult<Unit>>?) {}
    override fun registerShiftingListener(listener: ShiftingListener?, callback: Callback<WltResult<Unit>>?) {}
    override fun getShiftableNfcInfo(callback: Callback<WltResult<ShiftableNfcInfo>>?) {}
    override fun getShiftResultDetails(callback: Callback<WltResult<ShiftResultDetails>>?) {}
    /**
     * Has nothing to release, since this class holds no state.
     */
    override fun dispose() {}
    override fun setShiftEnabled(enabled: Boolean?, callback: Callback<WltResult<Unit>>?) {}
}
