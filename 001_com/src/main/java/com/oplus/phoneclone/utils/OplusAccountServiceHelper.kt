/*
 * Tracks whether cloud sync is on and listens for an account logout broadcast while it is. init
 * reads CloudBackupUtil.isCloudSyncOn off the main thread in the activity's lifecycle scope; if
 * sync is on, it registers the receiver and stores the callback. On a logout broadcast the
 * receiver clears cloudSyncOn and invokes the callback. unregisterReceiver2 undoes the
 * registration and clears the callback and the wallet card fields, which are otherwise plain
 * get/set state.
 */
package com.oplus.phoneclone.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.lifecycle.coroutineScope
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OplusAccountServiceHelper {
    private const val TAG = "OplusAccountServiceHelper"

    private const val ACTION_ACCOUNT_LOGOUT = "com.heytap.usercenter.account_logout"

    /**
     * Prevents registering the receiver twice and unregistering one that was never registered,
     * which Context rejects with IllegalArgumentException.
     */
    private var hasRegistered = false

    private var cloudSyncOn = false

    private var logoutCallback: (() -> Unit)? = null

    private val mLogOutAccountBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            LogUtils.d(TAG, "onReceive: action=$action")
            if (action == ACTION_ACCOUNT_LOGOUT) {
                // Once cleared, getCloudSyncOn returns false until init runs again.
                cloudSyncOn = false
                logoutCallback?.invoke()
            }
        }
    }

    @JvmStatic
    fun unregisterReceiver2() {
        LogUtils.d(TAG, "unregisterReceiver: mHasRegistered=$hasRegistered")
        if (hasRegistered) {
            BackupRestoreApplication.getAppContext().unregisterReceiver(mLogOutAccountBroadcastReceiver)
            hasRegistered = false
        }
        logoutCallback = null
        // After this call getHasWalletCardData returns false and getWalletCardId returns null.
        hasWalletCardData = false
        walletCardId = null
    }

    @JvmStatic
    fun getCloudSyncOn(): Boolean {
        LogUtils.d(TAG, "getCloudSyncOn: mCloudSyncOn=$cloudSyncOn")
        return cloudSyncOn
    }

    private var hasWalletCardData = false

    private var walletCardId: String? = null

    @JvmStatic
    fun getHasWalletCardData(): Boolean {
        LogUtils.d(TAG, "getHasWalletCardData: mHasWalletCardData=$hasWalletCardData")
        return hasWalletCardData
    }

    @JvmStatic
    fun setHasWalletCardData(flag: Boolean) {
        LogUtils.d(TAG, "setHasWalletCardData: flag=$flag")
        hasWalletCardData = flag
    }

    @JvmStatic
    fun getWalletCardId(): String? {
        return walletCardId
    }

    @JvmStatic
    fun setWalletCardId(id: String?) {
        walletCardId = id
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerReceiver2() {
        LogUtils.d(TAG, "register")
        // Called only from init after cloudSyncOn is read; hasRegistered makes repeated init calls
        // register just once.
        if (!cloudSyncOn or hasRegistered) {
            LogUtils.d(TAG, "register: no need to register, mIsCloudSyncOn=$cloudSyncOn, mHasRegistered=$hasRegistered")
            return
        }
        // From Android 13 a runtime receiver must declare whether it is exported;
        // RECEIVER_EXPORTED lets the logout broadcast from another app reach it.
        if (DeviceUtils.isAtLeastT()) {
            BackupRestoreApplication.getAppContext().registerReceiver(
                    mLogOutAccountBroadcastReceiver, IntentFilter(ACTION_ACCOUNT_LOGOUT),
                    Context.RECEIVER_EXPORTED
            )
        } else {
            BackupRestoreApplication.getAppContext().registerReceiver(
                    mLogOutAccountBroadcastReceiver, IntentFilter(ACTION_ACCOUNT_LOGOUT)
            )
        }
        hasRegistered = true
    }

    @JvmStatic
    fun init(activity: ComponentActivity, callback: () -> Unit) {
        activity.lifecycle.coroutineScope.launch {
            // The lifecycle scope is cancelled when the activity is destroyed; the check runs on
            // Dispatchers.Default, and the code after it resumes on the scope's main dispatcher.
            withContext(Dispatchers.Default) {
                cloudSyncOn = CloudBackupUtil.isCloudSyncOn()
            }
            // With sync off, the callback is not stored and no receiver is registered, so the
            // callback is never invoked.
            if (cloudSyncOn) {
                registerReceiver2()
                logoutCallback = callback
            }
        }
    }
}
