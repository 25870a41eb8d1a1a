package device

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.R
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/**
 * Facts about this phone that the pairing screens show or send.
 */
object DeviceInfoUtils {

    /** The phone's name as the user set it (or its market name). */
    @JvmStatic
    fun getDeviceName(): String = DeviceUtilCompat.getDeviceName(BackupRestoreApplication.getAppContext())

    /**
     * The phone's device number for the other phone: the Android id, which is stable for this app
     * on this phone.
     */
    @JvmStatic
    fun getEno(): String =
        Settings.Secure.getString(BackupRestoreApplication.getAppContext().contentResolver, Settings.Secure.ANDROID_ID)
            ?: Build.MODEL

    /** Where another Android phone downloads this app. */
    @JvmStatic
    fun getDownloadUrl(context: Context): String = context.getString(R.string.phone_clone_download_url)
}
