package tethering

import android.content.Context
import android.net.TetheringManager
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import java.util.concurrent.Executors

/**
 * Starts and stops tethering through the platform's TetheringManager, used from Android 16 on where
 * the connectivity manager no longer offers it.
 */
object TetheringHelper {
    private const val TAG = "TetheringHelper"

    /** Results arrive on one background thread, in request order. */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Told whether a start request took effect.
     */
    interface StartTetheringCallback {
        fun onTetheringStarted()

        fun onTetheringFailed()
    }

    /**
     * Looked up on every call through the application context, so no activity is held.
     */
    private fun tetheringManager(): TetheringManager =
        SdkCompatO2OSApplication.appContext.getSystemService(Context.TETHERING_SERVICE) as TetheringManager

    /**
     * Requests tethering of [type] (one of TetheringManager's TETHERING_* values); [showProvisioningUi]
     * lets the carrier's entitlement check show its screen.
     */
    @JvmStatic
    fun startTethering(type: Int, showProvisioningUi: Boolean, callback: StartTetheringCallback) {
        val request = TetheringManager.TetheringRequest.Builder(type)
            .setShouldShowEntitlementUi(showProvisioningUi)
            .build()
        // Both callbacks run on the single executor thread, not the main thread. Switch threads
        // before touching views.
        tetheringManager().startTethering(request, executor, object : TetheringManager.StartTetheringCallback {
            override fun onTetheringStarted() {
                callback.onTetheringStarted()
            }

            // The error code is only logged; the caller just hears that it failed.
            override fun onTetheringFailed(error: Int) {
                LogUtils.w(TAG, "startTethering failed, error:$error")
                callback.onTetheringFailed()
            }
        })
    }

    @JvmStatic
    fun stopTethering(type: Int) {
        // No callback reports whether the stop took effect.
        tetheringManager().stopTethering(type)
    }
}
