/*
 * Bridges the BackCallback base to the activity's OnBackPressedDispatcher. register adds one
 * OnBackPressedCallback created with the same enabled flag, and each back press it receives is
 * passed on through dispatchBack.
 */
package com.oplus.backuprestore.common.behavior.backpress

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import backcallback.BackCallback
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Back through the activity's OnBackPressedDispatcher; used by the page bases before Android 16.
 */
class BackPressCallback(private val activity: ComponentActivity, isEnable: Boolean) : BackCallback(isEnable) {

    private val pressedCallback = object : OnBackPressedCallback(isEnable) {
        override fun handleOnBackPressed() {
            LogUtils.d(TAG, "handleOnBackPressed")
            dispatchBack()
        }
    }

    override fun register() {
        // isRegistered stops the same callback from being added to the dispatcher twice.
        if (isRegistered) return
        activity.onBackPressedDispatcher.addCallback(pressedCallback)
        isRegistered = true
    }

    override fun unregister() {
        // remove detaches it from the dispatcher; a later register can add it again.
        pressedCallback.remove()
        isRegistered = false
    }

    companion object {
        private const val TAG = "BackPressCallback"
    }
}
