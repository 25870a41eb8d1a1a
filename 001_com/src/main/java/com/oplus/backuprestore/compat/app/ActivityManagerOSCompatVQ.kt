/*
 * Keeps the older variant's behaviour except for task removal. On Q and later, task removal goes
 * through the IActivityManager service object, which is obtained reflectively from
 * ActivityManager.getService.
 */
package com.oplus.backuprestore.compat.app

import android.app.ActivityManager
import android.content.Context
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

class ActivityManagerOSCompatVQ : ActivityManagerOSCompatVL() {
    private val context: Context = OSO2OSApplication.getAppContext()
    private var activityManager: ActivityManager =
        this.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    override fun removeTask(taskId: Int): Boolean {
        // The object returned by getService becomes the target of the second reflective call. A
        // missing or non-Boolean result gives false.
        val service = ReflectionUtils.invokeMethod(
            this.activityManager,
            ActivityManager::class.java.name, "getService"
        )
        return (ReflectionUtils.invokeMethod(
            service,
            "android.app.IActivityManager", "removeTask",
            arrayOf<Class<*>>(Int::class.java), arrayOf(taskId)
        ) as? Boolean) ?: false
    }
}
