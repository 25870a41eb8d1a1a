package com.oplus.backuprestore.compat.app

import android.app.ActivityManager

/**
 * ActivityManager compat for Android V: stops the app for the given user, not only the caller's.
 */
class ActivityManagerCompatVV : ActivityManagerCompatVL() {

    override fun forceStopPackage(pkgName: String, userId: Int, reason: String?) {
        // Stops [pkgName] only in user [userId].
        getActivityManager().forceStopPackageAsUser(pkgName, userId)
    }
}
