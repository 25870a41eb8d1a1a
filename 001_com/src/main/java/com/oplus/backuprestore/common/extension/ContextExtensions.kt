package com.oplus.backuprestore.common.extension

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * True only for PERMISSION_GRANTED.
 */
fun Context.hasPermission(permission: String): Boolean =
    checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/** True while [permission] still has to be asked for. */
fun Context.needRequestPermission(permission: String): Boolean = !hasPermission(permission)

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/** A short tip over the screen; nothing once the activity is finishing. */
fun Activity.showTip(@StringRes resId: Int) {
    // Unlike showToast, nothing is shown once the activity is finishing or destroyed.
    if (!isFinishing && !isDestroyed) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
    }
}
