/*
 * Implements IOSCompatBase against the running device. It registers tethering and remote-device
 * broadcast actions, decides from a broadcast whether a hotspot client is attached, sets app-op
 * modes for its own uid, and answers numbered feature checks from ROM, OS version and
 * installed-package state. The station queries reach hidden platform methods through ReflectUtils
 * and treat any unexpected result as false. OSCompatBase creates this class by name and forwards
 * every call here.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Process
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class OSCompatBaseProxy : IOSCompatBase {

    companion object {
        private const val TAG = "OSCompatBaseProxy"

        private const val ACTION_TETHER_CONNECT_STATE_CHANGED =
            "codeaurora.net.conn.TETHER_CONNECT_STATE_CHANGED"
        private const val ACTION_DEVICE_CONNECT =
            "com.ixlalor.backuprestore.remoteservice.device.connect"
        private const val ACTION_DEVICE_DISCONNECT =
            "com.ixlalor.backuprestore.remoteservice.device.disconnect"

        private const val ACTION_AP_STATUS_LISTEN =
            "com.ixlalor.backuprestore.ap.status.listen" //监听状态的action
        private const val REMOTE_SERVICE_PACKAGE = "com.ixlalor.backuprestore.remoteservice"

        private const val ONEPLUS_NOTE_PACKAGE = "com.ixlalor.note"
        private const val ONEPLUS_LAUNCHER_PACKAGE = "net.oneplus.launcher"
        private const val ANDROID_LAUNCHER_PACKAGE = "com.android.launcher"
        private const val NOTE_MIN_VERSION_CODE = 550

        private const val FEATURE_818010 = 818010
        private const val FEATURE_818005 = 818005
        private const val TYPE_HOTSPOT = 8
        private const val TYPE_WIFI_TETHER = 4
        private const val FEATURE_352 = 352
        private const val FEATURE_818006 = 818006
        private const val APP_OP_CODE_23 = 23
        private const val APP_OP_CODE_24 = 24
        private const val APP_OP_CODE_92 = 92
        private const val APP_OP_CODE_43 = 43
    }

    /**
     * Captured once when the proxy is constructed. SdkCompatO2OSApplication.onCreate must run
     * first, or reading the lateinit field throws UninitializedPropertyAccessException.
     */
    private val context = SdkCompatO2OSApplication.appContext

    /**
     * Builds an explicit intent limited to REMOTE_SERVICE_PACKAGE and issues a start request, not
     * a bind.
     */
    private fun startStatusListenService() {
        val serviceIntent = Intent()
        serviceIntent.action = ACTION_AP_STATUS_LISTEN
        serviceIntent.`package` = REMOTE_SERVICE_PACKAGE
        context.startService(serviceIntent)
    }

    /**
     * Adds exactly the three actions that isWifiApFilter recognises. The listener service is
     * started only when AP status listening is needed and the device is not on the new device
     * flow, and every call that meets those conditions issues another start request.
     */
    override fun addActions(intentFilter: IntentFilter) {
        with(intentFilter) {
            addAction(ACTION_TETHER_CONNECT_STATE_CHANGED)
            addAction(ACTION_DEVICE_CONNECT)
            addAction(ACTION_DEVICE_DISCONNECT)
        }
        // start the remote AP status listener service
        if (DeviceUtils.isApStatusListenNeeded() && !DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            startStatusListenService()
        }
    }

    /**
     * Turns a received broadcast action into a yes/no answer. A remote connect gives true, while a
     * disconnect or any unknown action gives false. For a tether state change it tries three
     * reflective station queries, chosen in a fixed order by capability checks, and returns true
     * only when the returned list is non-empty. A null or non-List reflection result returns
     * false.
     */
    override fun isWifiApFilter(action: String): Boolean {
        LogUtils.d(TAG, "isWifiAPFilter action:$action")
        return when (action) {
            ACTION_TETHER_CONNECT_STATE_CHANGED -> {
                val connectivityManager = context.applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (DeviceUtils.isTetherSoftApStaSupported()) {
                    // Integer.TYPE selects the overload that takes a primitive int, and the
                    // argument 2 is passed as given.
                    val devices = ReflectUtils.invokeMethod(
                        connectivityManager,
                        WifiManager::class.java,
                        "getTetherSoftApSta",
                        arrayOf(Integer.TYPE),
                        arrayOf(2)
                    ) as? List<*> ?: return false
                    LogUtils.d(TAG, "getTetherSoftApSta devices.size:${devices.size}")
                    return devices.isNotEmpty()
                } else if (DeviceUtils.isConnectedStationsSupported()) {
                    val devices = ReflectUtils.invokeMethod(
                        connectivityManager,
                        "android.net.wifi.WifiManager",
                        "getConnectedStations"
                    ) as? List<*> ?: return false
                    LogUtils.d(TAG, "getConnectedStations devices.size:${devices.size}")
                    return devices.isNotEmpty()
                } else {
                    // This fallback applies when neither capability check holds, and it queries
                    // ConnectivityManager instead of WifiManager.
                    val connectivityManager2 =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    val devices = ReflectUtils.invokeMethod(
                        connectivityManager2,
                        "android.net.ConnectivityManager",
                        "getTetherConnectedSta"
                    ) as? List<*> ?: return false
                    LogUtils.d(TAG, "getTetherConnectedSta devices.size:${devices.size}")

                    return devices.isNotEmpty()
                }
            }

            ACTION_DEVICE_CONNECT -> true
            ACTION_DEVICE_DISCONNECT -> false
            else -> false
        }
    }

    /**
     * Computed on the first isLauncherEnabled call and then cached, using the default synchronized
     * lazy mode. When isOplusRom is true the result is false without any PackageManager lookup,
     * and later changes to the package's state are not seen.
     */
    private val enabledLazy = lazy { !DeviceUtils.isOplusRom() && isOnePlusLauncherEnabled() }
    override fun isLauncherEnabled(): Boolean {
        return enabledLazy.value
    }

    /**
     * Returns at once when the OS version code is 37 or higher. Below that, it sets four app-op
     * codes to mode 0 for this process's uid and package. The parameter shadows the context field,
     * so the package name comes from the caller's context.
     */
    override fun grantAppOpsPermissions(context: Context) {
        if (OSVersionCompat.getInstance().getOsVersionCode() >= 37) return
        val packageName: String = context.packageName
        val myUid = Process.myUid()

        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_24, myUid, packageName, 0)
        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_23, myUid, packageName, 0)
        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_92, myUid, packageName, 0)
        AppOpsManagerCompat.getInstance().setMode(APP_OP_CODE_43, myUid, packageName, 0)
    }

    /**
     * Feature must be a decimal integer string, or toInt throws NumberFormatException. Unlisted
     * numbers, and listed ones whose condition does not hold, fall out of the when and return
     * true. Only the listed cases can yield false.
     */
    override fun isFeatureSupported(feature: String, pos: Int, isBigVersion: Boolean): Boolean {
        when (feature.toInt()) {
            FEATURE_818010 -> {
                if (DeviceUtilCompat.getInstance().isOplusOs) {
                    return false
                }
            }

            FEATURE_818005 -> return isNoteSupportOnePlusSwitch()

            // Gives false only when the OS version is supported and pos is below 2. For example,
            // pos 1 gives false and pos 2 gives true.
            TYPE_HOTSPOT -> if (DeviceUtilCompat.getInstance().isSupportedOsVersion && pos < 2) {
                return false
            }

            // Gives false when soft-AP station support is missing or the new device flow is
            // active.
            TYPE_WIFI_TETHER -> if (!DeviceUtils.isTetherSoftApStaSupported() || DeviceUtilCompat.getInstance().isNewDeviceFlow) {
                return false
            }

            // Gives false only when isOplusRom is false and either isBigVersion is set or small
            // versions are unsupported. For example, a small-version request with small-version
            // support returns true without checking the ROM.
            FEATURE_352 -> if (isBigVersion || !DeviceUtils.isSmallVersionSupported()) {
                if (!DeviceUtils.isOplusRom()) return false
            }

            FEATURE_818006 -> return isLauncherEnabled()
        }
        return true
    }

    /**
     * Returns the permission string when isComponentSafeSupported is true, otherwise an empty
     * string.
     */
    override fun getComponentSafePermission() =
        if (OSVersionCompat.getInstance().isComponentSafeSupported()) "oplus.permission.OPLUS_COMPONENT_SAFE"
        else ""

    /**
     * Reads the installed version code of ONEPLUS_NOTE_PACKAGE. A missing package is caught and
     * leaves the code at 0. The threshold is inclusive, so 549 gives false and 550 gives true.
     */
    private fun isNoteSupportOnePlusSwitch(): Boolean {
        val packageManager = context.packageManager
        var versionCode = 0
        try {
            versionCode = packageManager.getPackageInfo(ONEPLUS_NOTE_PACKAGE, 0)?.versionCode ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.w(TAG, "isNoteSupportOnePlusSwitch, exception: ${e.message}")
        }
        return versionCode >= NOTE_MIN_VERSION_CODE
    }

    /**
     * MATCH_DISABLED_COMPONENTS lets the lookup return a disabled package, so its enabled flag can
     * be checked. A package that is enabled or hidden counts as enabled, and any exception,
     * including a missing package, yields false.
     */
    private fun isOnePlusLauncherEnabled(): Boolean {
        var enable = false
        val packageManager = context.packageManager
        try {
            val info =
                packageManager.getApplicationInfo(
                    ONEPLUS_LAUNCHER_PACKAGE,
                    PackageManager.MATCH_DISABLED_COMPONENTS
                )
            if (info.enabled || PackageManagerCompat.getInstance().isAppHidden(info)) {
                enable = true
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "oneplusLauncherEnable, exception: $e")
        }
        return enable
    }

    private fun isAndroidLauncherEnabled(): Boolean {
        var enable = false
        val packageManager = context.packageManager
        try {
            val info = packageManager.getApplicationInfo(
                ANDROID_LAUNCHER_PACKAGE,
                PackageManager.MATCH_DISABLED_COMPONENTS
            )
            if (info.enabled || PackageManagerCompat.getInstance().isAppHidden(info)) {
                enable = true
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "oplusLauncherEnable, exception: $e")
        }
        return enable
    }
}
