/*
 * Answers lock-setting queries from system settings and a content provider, using the application
 * context. The fingerprint state comes from a secure setting. The privacy-password state comes
 * from the first column of a provider query. The confirm action is a fixed string.
 */
package com.oplus.backuprestore.compat.systemlock

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContentProviderClient
import android.net.Uri
import android.provider.Settings

import com.ixlalor.backuprestore.BrandOnePlusApplication
import com.oplus.backuprestore.common.utils.Logger

class LockSettingBrandCompatV113 : LockSettingBrandCompat() {

    companion object {
        private const val TAG = "LockSettingBrandCompatV113"
    }

    @SuppressLint("StaticFieldLeak")
    private val context: Context = BrandOnePlusApplication.getAppContext()

    override fun isFingerprintUnlockEnabled(): Boolean {
        // A missing setting defaults to 0, so only a stored 1 counts as enabled; a 2 reads as
        // disabled.
        return Settings.Secure.getInt(
            context.contentResolver,
            "oplus_customize_fingerprint_unlock_switch", 0
        ) == 1
    }

    override fun hasPrivacyPassword(): Boolean {
        val uri = Uri.withAppendedPath(Uri.parse(LockSettingCompat.PRIVACY_STATE_URI.toString()), "state_result")
        val client: ContentProviderClient? =
            context.contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            Logger.d(TAG, "hasPrivacyPassword, client is null")
            return false
        }
        return try {
            // The cursor is closed by use. A null or empty cursor gives false; a first-column
            // value of 1 gives true, and 0 gives false.
            client.query(uri, null, null, null, null)?.use {
                it.moveToFirst() && it.getInt(0) > 0
            } ?: false
        } catch (e: Exception) {
            Logger.d(TAG, "hasPrivacyPassword exception:$e")
            false
        } finally {
            client.close()
        }
    }

    override fun getPrivacyPasswordConfirmAction(): String {
        return "oplus.intent.action.settings.PRIVACY_PWD_CONFIRM"
    }
}
