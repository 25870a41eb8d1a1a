package com.oplus.backuprestore.compat.app

import com.android.server.am.ActivityManagerService
import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * ActivityManager Compat for VQ
 */
class ActivityManagerCompatVQ : ActivityManagerCompatVL() {
    override fun removeTask(taskId: Int): Boolean {
        // The cast throws if getService returns anything other than ActivityManagerService, and
        // nothing here catches it.
        val service = ReflectUtils.invokeMethod(getActivityManager(), "android.app.ActivityManager", "getService") as ActivityManagerService
        var res = ReflectUtils.invokeMethod(service, "com.android.server.am", "removeTask",
            arrayOf(Int::class.java), arrayOf(taskId)) as? Boolean
        // A null or non-Boolean result is reported as failure.
        return res ?: false
    }
}
