/*
 * Mounts and unmounts an app's temporary storage area by calling the platform OplusStorageManager
 * through reflection, gated by a system property. The property is read once, lazily, and kept for
 * the object's lifetime. Mount and unmount both check it first and skip reflection when it is off.
 * Any reflective failure is logged and turned into the same fallback value as the unsupported
 * case, 0 or false.
 */
package com.oplus.backuprestore.compat.storage

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat

/**
 * description : TmpStorageManagerCompat 在VV版本的兼容实现
 */
class TmpStorageCompatVV  : ITmpStorageManagerCompat {
    companion object {
        private const val TAG = "TmpStorageCompatVV"
        private const val TMP_STORAGE_FEATURE_KEY = "storage.feature.tmpstor"
        private fun isStorageFeatureEnabled() = SystemPropertiesCompat.getInstance()
            .getBoolean(TMP_STORAGE_FEATURE_KEY, false)
    }
    /**
     * Evaluated only on first access, so a later change to the property is not seen by this
     * instance.
     */
    private val storageSupported by lazy { isStorageFeatureEnabled() }
    override fun mountTmpStorage(mountPoint: String, userId: Int, flags: Int): Int {
        if (!isStorageSupported()) {
            LogUtils.i(TAG, "mountTmpStor not supportStorage")
            return 0
        }
        return try {
            // The class and getInstance are looked up on every call; getInstance is static, hence
            // the null receiver passed to invoke.
            val clazz = Class.forName("android.os.storage.OplusStorageManager")
            val getInstanceMethod = clazz.getMethod("getInstance")
            val instance = getInstanceMethod.invoke(null)
            val result = ReflectUtils.invokeMethod(
                instance, instance.javaClass, "mountTmpStor",
                arrayOf(String::class.java, Int::class.java, Int::class.java),
                arrayOf<Any?>(mountPoint, userId, flags)
            )
            LogUtils.i(TAG, "mountTmpStor = $result")
            // A null or non-Int result becomes 0, the same value returned when unsupported or on
            // failure.
            result as? Int ?: 0
        } catch (t: Throwable) {
            LogUtils.e(TAG, "mountTmpStor $t")
            0
        }
    }

    override fun isSupported(): Boolean {
        return isStorageSupported()
    }

    override fun unmountTmpStorage(mountPoint: String, userId: Int): Boolean {
        if (!isStorageSupported()) {
            LogUtils.i(TAG, "unmountTmpStor not supportStorage")
            return false
        }
        return try {
            val clazz = Class.forName("android.os.storage.OplusStorageManager")
            val getInstanceMethod = clazz.getMethod("getInstance")
            val instance = getInstanceMethod.invoke(null)
            val result = ReflectUtils.invokeMethod(
                instance, instance.javaClass, "unmountTmpStor",
                arrayOf(String::class.java, Int::class.java),
                arrayOf<Any?>(mountPoint, userId)
            )
            LogUtils.i(TAG, "unmountTmpStor = $result")
            // Likewise, a missing or non-Boolean result yields false.
            result as? Boolean ?: false
        } catch (t: Throwable) {
            LogUtils.e(TAG, "unmountTmpStor $t")
            false
        }
    }
    fun isStorageSupported(): Boolean {
        return storageSupported
    }
}
