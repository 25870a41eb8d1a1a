package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * ActivityManager Compat for VQ
 */
class ActivityManagerCompatVQ : ActivityManagerCompatVL() {
    override fun removeTask(taskId: Int): Boolean {
        // The service is only used through reflection, so its concrete type is not assumed here.
        val service = ReflectUtils.invokeMethod(getActivityManager(), "android.app.ActivityManager", "getService")
        var res = ReflectUtils.invokeMethod(service, "android.app.IActivityManager", "removeTask",
            arrayOf(Int::class.java), arrayOf(taskId)) as? Boolean
        // A null or non-Boolean result is reported as failure.
        return res ?: false
    }
}
