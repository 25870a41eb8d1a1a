/*
 * Declares the operations a wallet backend offers for shifting: every method returns Unit, so
 * results such as the shift result or NFC info come back only through the nullable Callback
 * arguments, mostly wrapped in WltResult. Extending ReflectClassNameInstance lets an
 * implementation be loaded by class name.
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
import callback.Callback

interface IWallet : ReflectClassNameInstance {

    /**
     * Unlike the other callback methods, the callback here carries a bare Unit rather than a
     * WltResult.
     */
    fun startShifting(listener: ShiftingListener?, callback: Callback<Unit>?)

    fun getShiftResult(callback: Callback<WltResult<ShiftResult>>?)

    fun setState(state: Int)

    fun isFeatureSupported(feature: WltFeature, callback: Callback<WltResult<Boolean>>?)

    fun getUnhandledNfcInfo(callback: Callback<WltResult<UnhandledNfcInfo>>?)

    fun cancelShifting(callback: Callback<WltResult<Unit>>?)

    fun registerShiftingListener(listener: ShiftingListener?, callback: Callback<WltResult<Unit>>?)

    fun getShiftableNfcInfo(callback: Callback<WltResult<ShiftableNfcInfo>>?)

    fun getShiftResultDetails(callback: Callback<WltResult<ShiftResultDetails>>?)

    fun dispose()

    fun setShiftEnabled(enabled: Boolean?, callback: Callback<WltResult<Unit>>?)
}
