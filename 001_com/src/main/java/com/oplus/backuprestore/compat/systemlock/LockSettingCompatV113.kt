/*
 * Answers lock settings queries from system sources. The privacy password state is queried from a
 * content provider and cached for ten seconds in two fields shared between calls. The fingerprint
 * switch is read from secure settings, and the confirm action is a fixed constant.
 */
package com.oplus.backuprestore.compat.systemlock

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSCompatH2O2Application

/**
 * 系统锁兼容类
 */
class LockSettingCompatV113 : ILockSettingCompat {
    companion object {
        private const val TAG = "LockSettingCompatV113"

        // 缓存隐私密码设置结果的时长
        private const val CACHE_DURATION_MS = 10 * 1000
    }

    private val context: Context = OSCompatH2O2Application.appContext

    private var lastCheckTime: Long = 0

    private var cachedSecure: Boolean = false

    override fun hasPrivacyPassword(): Boolean {
        // Returns the cached answer within 10000 ms of the last successful query.
        if (SystemClock.elapsedRealtime() - lastCheckTime < CACHE_DURATION_MS) {
            return cachedSecure
        }
        val uri: Uri = Uri.withAppendedPath(LockSettingCompat.PRIVACY_STATE_URI, "state_result")
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            LogUtils.w(TAG, "hasPrivacyPassword, client is null")
            return false
        }
        return try {
            var secure = false
            client.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // The state is the first column of the first row, and any positive value means
                    // a password is set; an empty cursor keeps false.
                    secure = cursor.getInt(0) > 0
                }
            }
            // The cache is refreshed only after a query succeeds. A null client or an exception
            // returns false and leaves the cache untouched, so the next call queries again.
            lastCheckTime = SystemClock.elapsedRealtime()
            cachedSecure = secure
            LogUtils.i(TAG, "hasPrivacyPassword, isSecure=$secure")
            secure
        } catch (e: Exception) {
            LogUtils.w(TAG, "hasPrivacyPassword exception:$e")
            false
        } finally {
            client.release()
        }
    }

    override fun getPrivacyPasswordAction(): String? = LockSettingCompat.PRIVACY_PWD_ACTION

    override fun isFingerprintUnlockEnabled(): Boolean =
            Settings.Secure.getInt(context.contentResolver, LockSettingCompat.FINGERPRINT_SWITCH_KEY, 0) == 1
}
