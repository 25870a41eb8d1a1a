package com.oplus.phoneclone.activity.oldphone.viewmodel

import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.app.keepalive.BackupRestoreKeepAliveManager
import com.oplus.phoneclone.activity.setting.PersonData

/**
 * State of the old phone's sending screen: the random code the quick setup gave (empty when the
 * phones paired by QR code), and the phone's part in the transfer while the screen lives.
 */
class PhoneCloneSendUIViewModel : ViewModel() {

    companion object {
        private const val TAG = "PhoneCloneSendUIViewModel"
        private const val ROLE_OLD_PHONE = 0
    }

    var accountRandomCode: String = ""
        private set

    fun setAccountRandomCode(code: String) {
        accountRandomCode = code
    }

    /** The screen is up: this phone is the sending one and the transfer is kept alive. */
    fun onActivityCreated() {
        LogUtils.d(TAG, "onActivityCreated")
        // Role 0 is the old phone in PersonData.
        PersonData.setPhoneRole(ROLE_OLD_PHONE)
        BackupRestoreKeepAliveManager.start()
    }

    /**
     * Stops the keep-alive started in onActivityCreated. The phone role is left as it was.
     */
    fun onActivityDestroyed() {
        LogUtils.d(TAG, "onActivityDestroyed")
        BackupRestoreKeepAliveManager.stop()
    }
}
