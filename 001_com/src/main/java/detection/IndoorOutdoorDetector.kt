package detection

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Tells whether the phone is indoors from the satellites it hears: outdoors several satellites
 * come in with a strong signal, indoors few or none do. Reports true (indoor) or false (outdoor)
 * once per run to [callback]; without the location permission or a GNSS receiver no result comes.
 */
class IndoorOutdoorDetector(context: Context, private val callback: IndoorOutdoorCallback<Boolean>) {

    companion object {
        private const val TAG = "IndoorOutdoorDetector"

        /** Signal (dB-Hz) from which a satellite counts as heard clearly. */
        private const val STRONG_CN0_DBHZ = 25f

        /** Fewer clearly heard satellites than this means indoors. */
        private const val OUTDOOR_MIN_SATELLITES = 4
    }

    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(LocationManager::class.java)
    private var statusCallback: GnssStatus.Callback? = null

    @SuppressLint("MissingPermission")
    fun startDetect() {
        // A run is already going; a second call registers no second callback.
        if (statusCallback != null) {
            return
        }
        // GNSS status needs ACCESS_FINE_LOCATION; without it or a LocationManager the call returns
        // and no result ever comes.
        if (locationManager == null ||
            appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            LogUtils.w(TAG, "startDetect no location access")
            return
        }
        val gnssCallback = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                // Counts satellites at or above 25 dB-Hz. Example: 3 strong of 12 heard reports
                // indoor; 4 reports outdoor.
                val strong = (0 until status.satelliteCount).count { status.getCn0DbHz(it) >= STRONG_CN0_DBHZ }
                LogUtils.d(TAG, "onSatelliteStatusChanged strong=$strong of ${status.satelliteCount}")
                // Unregistering first makes the first update decide, and lets the callback start a
                // new run.
                stopDetect()
                callback.onResultCallback(strong < OUTDOOR_MIN_SATELLITES)
            }
        }
        statusCallback = gnssCallback
        // Updates come on the caller's looper, or on the main thread when the caller's thread has
        // none.
        locationManager.registerGnssStatusCallback(gnssCallback, Handler(Looper.myLooper() ?: Looper.getMainLooper()))
    }

    fun stopDetect() {
        statusCallback?.let { locationManager?.unregisterGnssStatusCallback(it) }
        statusCallback = null
    }
}
