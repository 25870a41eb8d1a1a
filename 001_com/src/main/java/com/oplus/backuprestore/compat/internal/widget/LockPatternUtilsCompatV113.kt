/*
 * Implements the lock-screen queries through static calls on LockPatternUtilsNative and targets
 * API level R. Each method catches any Exception, logs it with the class tag and returns a
 * fallback. The fallback is false for the two enabled checks and -1 for the stored password
 * quality.
 */
package com.oplus.backuprestore.compat.internal.widget

import android.annotation.TargetApi
import android.os.Build

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.internal.widget.LockPatternUtilsNative

@TargetApi(Build.VERSION_CODES.R)
open class LockPatternUtilsCompatV113 : ILockPatternUtilsCompat {

    companion object{
        private const val TAG = "LockPatternUtilsCompatV113"
    }

    override val lockScreenTag: String
        get() = ""

    override fun isLockPasswordEnabled(userId: Int): Boolean {
        // Only Exception is caught, so an Error thrown by the native call, such as a missing
        // method, still propagates to the caller.
        return try {
            LockPatternUtilsNative.isLockPasswordEnabled(userId)
        } catch(e:Exception) {
            LogUtils.e(TAG, "isLockPasswordEnabled exception:$e")
            false
        }
    }

    /**
     * A failed lookup yields -1 instead of a quality read from the native call.
     */
    override fun getKeyguardStoredPasswordQuality(userId: Int): Int {
        return try{
            LockPatternUtilsNative.getKeyguardStoredPasswordQuality(userId)
        }catch(e:Exception){
            LogUtils.e(TAG, "getKeyguardStoredPasswordQuality exception:$e")
            -1
        }
    }

    override fun isLockPatternEnabled(userId: Int): Boolean {
        return try {
            LockPatternUtilsNative.isLockPatternEnabled(userId)
        }catch(e:Exception){
            LogUtils.e(TAG, "isLockPatternEnabled exception:$e")
            false
        }
    }
}
