/*
 * Keeps process-wide state about moving wallet NFC cards during a clone. That state covers whether
 * the wallet was checked, whether a card was found, the item and card counts, and the last
 * transfer state string. checkWalletInfo queries the wallet asynchronously; on success it stores
 * the item count and marks a card as found when the count is above zero. Other callers read and
 * change the fields through the getters and setters. resetState clears the counts and the card
 * flag but leaves walletChecked and lastState unchanged.
 */
package com.oplus.phoneclone.utils

import callback.ResultCallback
import com.finshell.wallet.clonephone.WltResult
import com.finshell.wallet.clonephone.bean.ShiftableNfcInfo
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.wallet.WalletCompat
import kotlin.jvm.JvmStatic

object WltCloneUtils {
    const val TAG = "WltCloneUtils"
    const val QUERY_TIMEOUT_MS: Long = 30000
    private var walletChecked = false
    private var cardFound = false
    private var itemCount = 0
    private var cardCount = 0
    private var lastState: String? = null
    const val STATE_WAITING_SHIFTIN = "WAITING_SHIFTIN"
    const val STATE_SHIFTING = "SHIFTING"
    const val STATE_SHIFTIN_SUC = "SHIFTIN_SUC"
    const val STATE_SHIFTIN_FAIL = "SHIFTIN_FAIL"
    const val STATE_WAITING_SHIFTOUT = "WAITING_SHIFTOUT"
    const val STATE_SHIFTOUTING = "SHIFTOUTING"
    const val STATE_SHIFTOUT_SUC = "SHIFTOUT_SUC"
    const val STATE_SHIFTOUT_FAIL = "SHIFTOUT_FAIL"
    const val STATE_UNSUPPORT_SHIFT = "UNSUPPORT_SHIFT" // 钱包不支持转移

    const val STATUS_CODE_FIVE = "5"
    const val STATUS_CODE_SIX = "6"
    const val POLL_INTERVAL_MS: Int = 1000
    const val ERROR_CODE_FIRST: Int = 2006
    const val ERROR_CODE_SECOND: Int = 2007


    @JvmStatic
    fun checkWalletInfo() {
        LogUtils.d(TAG, "checkWalletInfo")
        WalletCompat.getInstance().getShiftableNfcInfo(object :
            ResultCallback<WltResult<ShiftableNfcInfo?>?>() {
            override fun onSuccess(t: WltResult<ShiftableNfcInfo?>?) {
                // A null result, null data or null itemCount leaves the previous itemCount in
                // place. cardFound is only ever set to true here; only resetState or
                // setCardFound(false) clears it.
                t?.getData()?.itemCount?.let {
                    setItemCount(it)
                }
                if (getItemCount() > 0) {
                    setCardFound(true)
                }
                LogUtils.d(
                    TAG,
                    "query shift info, count = ${getItemCount()}, has card = ${hasCard()}"
                )
            }

            // Errors are only logged and no field changes, so hasCard keeps its previous value.
            override fun onError(errorMsg: String?) {
                LogUtils.w(
                    TAG,
                    "onError, $errorMsg"
                )
            }
        })
    }

    @JvmStatic
    fun resetState() {
        cardCount = 0
        itemCount = 0
        cardFound = false

    }

    fun hasCard(): Boolean {
        return cardFound
    }

    fun getLastState(): String? {
        return lastState
    }

    fun getItemCount(): Int {
        return itemCount
    }

    fun getCardCount(): Int {
        return cardCount
    }

    fun isWalletChecked(): Boolean {
        return walletChecked
    }

    fun setCardFound(associated: Boolean) {
        cardFound = associated
    }

    fun setLastState(lastState: String?) {
        this.lastState = lastState
    }

    fun setCardCount(cardNum: Int) {
        this.cardCount = cardNum
    }

    fun setItemCount(itemNum: Int) {
        this.itemCount = itemNum
    }

    fun setWalletChecked(hasChecked: Boolean) {
        walletChecked = hasChecked
    }


}
