package com.oplus.phoneclone.utils

import android.content.Intent
import android.os.Bundle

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

    @JvmStatic
    fun setNeedCheckAccount(need: Boolean) {
        needCheckAccount = need
    }

    /** Id of the signed-in account, empty when nobody is signed in. */
    @JvmStatic
    fun getAccountId(): String = ""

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

    private const val ACTION_SETUP_WIZARD = "android.intent.action.DEVICE_INITIALIZATION_WIZARD"
    private const val EXTRA_NIGHT_MODE = "isNightMode"
    private const val EXTRA_RESULT_CODE = "resultCode"
    private const val EXTRA_FROM = "from"
}
