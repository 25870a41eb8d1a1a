package backcallback

import android.app.Activity
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Back through the platform's OnBackInvokedDispatcher (the back gesture of newer Android
 * releases); created by the page bases from Android 16 on.
 */
class EdgeBackCallback(private val activity: Activity, isEnable: Boolean) :
    BackCallback(isEnable), OnBackInvokedCallback {

    override fun onBackInvoked() {
        LogUtils.d(TAG, "onBackInvoked")
        dispatchBack()
    }

    override fun register() {
        // A disabled callback is never registered. A second call while registered is ignored, as
        // registering the same callback twice is not wanted.
        if (!isEnable || isRegistered) return
        // While registered, this callback takes back from the default handling of the activity.
        activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT, this
        )
        isRegistered = true
    }

    override fun unregister() {
        // Does nothing unless registered, so calling it several times is harmless.
        if (!isRegistered) return
        activity.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(this)
        isRegistered = false
    }

    companion object {
        private const val TAG = "EdgeBackCallback"
    }
}
