package com.oplus.phoneclone.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.heytap.usercenter.accountsdk.AccountAgent
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * The vendor account of this phone, carried to the other phone when they pair. No vendor account
 * service runs here (the account SDK answers "not signed in"), so the id is empty.
 */
object AccountUtil {

    /** Whether the other phone's account was checked in this pairing. */
    @JvmStatic
    var accountHasVerified = false

    /** Whether the pairing checks that both phones use the same account. */
    @Volatile
    private var needCheckAccount = false

    /**
     * Only stored here; nothing in this object reads it back.
     */
    @JvmStatic
    fun setNeedCheckAccount(need: Boolean) {
        needCheckAccount = need
    }

    /** Id of the signed-in account, empty when nobody is signed in. */
    @JvmStatic
    fun getAccountId(): String = ""

    private const val TAG = "AccountUtil"

    /** The lock screen settings' check of the old phone's lock screen, entered on this phone. */
    const val ACTION_LOCK_SCREEN_CHECK = "com.oplus.settings.QUICK_SETUP_LOCK_SCREEN_CHECK"

    /**
     * Stays false until init runs, so accountData gives null before the first init.
     */
    @Volatile
    private var accountReady = false

    /** The account of the new phone that the old phone's account goes to, as it told. */
    @Volatile
    var transferGuid: String? = null
        /**
         * Only init and setTransferGuid change it.
         */
        private set

    /** The answer of the account app to a request to hand the account over (null: nothing). */
    fun interface AccountRequestCallback {
        fun onAccountRequest(result: String?)
    }

    /** The name of this phone's account (null: nobody signed in). */
    fun interface AccountCallback {
        fun onAccountName(accountName: String?)
    }

    /** Reads whether this phone is signed in, for a new quick setup. */
    @JvmStatic
    fun init() {
        val context = BackupRestoreApplication.getAppContext()
        // Cached here so that isAccountReady and accountData never ask the account SDK themselves.
        accountReady = AccountAgent.isLogin(context, context.packageName)
        // A guid from an earlier pairing must not carry into the new quick setup.
        transferGuid = null
        LogUtils.d(TAG, "init accountReady=$accountReady")
    }

    @JvmStatic
    fun isAccountReady(): Boolean = accountReady

    /** The account to hand over: its id, null when nobody is signed in. */
    @JvmStatic
    fun accountData(): String? = if (accountReady) getAccountId() else null

    @JvmStatic
    fun setTransferGuid(guid: String?) {
        transferGuid = guid
    }

    /**
     * Asks the account app to hand [data] over to the new phone ([operation] true) or only to
     * check it; [callback] gets the account app's answer.
     */
    @JvmStatic
    fun requestAccount(activity: Activity, data: String?, operation: Boolean, callback: AccountRequestCallback) {
        LogUtils.d(TAG, "requestAccount ${activity.localClassName} $operation")
        // Answered at once on the caller's thread: a hand-over gets [data] back, a mere check gets
        // null.
        callback.onAccountRequest(if (operation) data else null)
    }

    @JvmStatic
    fun requestAccountName(callback: AccountCallback) {
        // Null when init found nobody signed in or has not run yet.
        callback.onAccountName(accountData())
    }

    /**
     * Opens the lock screen settings' check, where the user enters the old phone's lock screen
     * (of [lockType], [lockLength] long) on this phone.
     */
    @JvmStatic
    fun startLockScreenCheck(launcher: ActivityResultLauncher<Intent>, lockType: Int, lockLength: Int) {
        // Launching throws when no activity handles the action; the failure is only logged, and
        // the launcher's callback then gets nothing.
        runCatching {
            launcher.launch(Intent(ACTION_LOCK_SCREEN_CHECK).putExtra("lock_type", lockType).putExtra("lock_length", lockLength))
        }.onFailure { LogUtils.w(TAG, "startLockScreenCheck: $it") }
    }

    /** The setup wizard's next step, with the transfer's start extras. */
    @JvmStatic
    fun getBootGuideIntent(isNightMode: Boolean, startExtra: Bundle): Intent =
        Intent(ACTION_SETUP_WIZARD).putExtras(startExtra).putExtra(EXTRA_NIGHT_MODE, isNightMode)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** What the setup wizard is told: the result code and where the user comes from. */
    @JvmStatic
    fun createStartExtra(resultCode: Int, from: String): Bundle = Bundle().apply {
        putInt(EXTRA_RESULT_CODE, resultCode)
        putString(EXTRA_FROM, from)
    }

    /** The intent's extras as text, for the log. */
    @JvmStatic
    fun getIntentExtras(intent: Intent?): String =
        intent?.extras?.keySet()?.joinToString { "$it=${intent.extras?.get(it)}" } ?: ""

    /**
     * getBootGuideIntent adds NEW_TASK, so a context that is not an activity can start it.
     */
    private const val ACTION_SETUP_WIZARD = "android.intent.action.DEVICE_INITIALIZATION_WIZARD"
    /**
     * Put after the start extras, so it replaces a key of the same name in them.
     */
    private const val EXTRA_NIGHT_MODE = "isNightMode"
    private const val EXTRA_RESULT_CODE = "resultCode"
    private const val EXTRA_FROM = "from"
}
