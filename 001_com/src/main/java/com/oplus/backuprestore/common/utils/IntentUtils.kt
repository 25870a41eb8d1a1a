/*
 * Reads boolean, int and string extras from an intent. A null intent, or a read that throws a
 * RuntimeException, gives the caller's default, or null for strings. Each failure is logged as a
 * warning naming its key.
 */
package com.oplus.backuprestore.common.utils

import android.content.Intent

/**
 * Reads extras from intents other apps may send: a missing intent or a bad extra gives the
 * default.
 */
object IntentUtils {

    private const val TAG = "IntentUtils"

    @JvmStatic
    fun getBooleanExtra(intent: Intent?, key: String, defaultValue: Boolean): Boolean =
        try {
            intent?.getBooleanExtra(key, defaultValue) ?: defaultValue
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "getBooleanExtra $key: $e")
            defaultValue
        }

    @JvmStatic
    fun getIntExtra(intent: Intent?, key: String, defaultValue: Int): Int =
        try {
            intent?.getIntExtra(key, defaultValue) ?: defaultValue
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "getIntExtra $key: $e")
            defaultValue
        }

    @JvmStatic
    fun getStringExtra(intent: Intent?, key: String): String? =
        try {
            // Unlike the other getters there is no default here: a null intent, a missing key and
            // a failed read all give null.
            intent?.getStringExtra(key)
        } catch (e: RuntimeException) {
            LogUtils.w(TAG, "getStringExtra $key: $e")
            null
        }
}
