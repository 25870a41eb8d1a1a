/*
 * Remembers the last resumed activity and asks ActivityUtils whether it is in split mode. It
 * learns of activities through lifecycle callbacks registered when the object is first used. An
 * activity resumed before that first use is seen only once an activity resumes again.
 */
package com.oplus.backuprestore.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixlalor.backuprestore.BackupRestoreApplication
import java.lang.ref.WeakReference

/**
 * Whether the app's screen in front is shown in split screen (multi-window).
 */
object SplitUtils {

    /**
     * Held weakly so a finished activity can be collected; a null from get() is passed on to
     * ActivityUtils as is.
     */
    private var resumed: WeakReference<Activity>? = null

    init {
        (BackupRestoreApplication.getAppContext() as? Application)?.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    resumed = WeakReference(activity)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
    }

    @JvmStatic
    fun isSplitMode(): Boolean = ActivityUtils.isSplitMode(resumed?.get())
}
