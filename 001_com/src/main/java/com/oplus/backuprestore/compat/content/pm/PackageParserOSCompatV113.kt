/*
 * Parses an APK once at construction through com.oplus.compat.a.a.e.a. It then reads the package
 * name, version name, version code and ApplicationInfo from the result by reflection on field
 * names.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import java.io.File

class PackageParserOSCompatV113(apkFilePath: String) : PackageParserCompat() {

    companion object {
        private const val TAG = "PackageParserOSCompatV113"
    }

    private val apkPath = apkFilePath

    /**
     * A failed parse is logged and leaves null. Each later getter then hits the !! and catches the
     * NullPointerException itself, so it logs and returns null or -1 instead of throwing.
     */
    private var parsedPackage: Any? = try {
        com.oplus.compat.a.a.e.a(File(apkPath), 0, false)
    } catch (e: Exception) {
        Logger.error(TAG, "parsePackage exception. path:$apkPath, e:$e")
        null
    }

    /**
     * apk 的包名
     */
    override fun getPackageName(): String? {
        return try {
            ReflectionUtils.getFieldValue(parsedPackage!!, "packageName", String::class.java)
        } catch (e: Exception) {
            Logger.error(TAG, "get pkgName exception. path:$apkPath, e:$e")
            null
        }
    }

    /**
     * apk 的版本名
     */
    override fun getVersionName(): String? {
        return try {
            ReflectionUtils.getFieldValue(parsedPackage!!, "mVersionName", String::class.java)
        } catch (e: Exception) {
            Logger.error(TAG, "get versionName exception. path:$apkPath, e:$e")
            null
        }
    }

    /**
     * apk 的版本号
     */
    override fun getVersionCode(): Int {
        return try {
            // -1 comes back both when the field read yields null and on any exception, so callers
            // cannot tell these cases apart.
            ReflectionUtils.getFieldValue(parsedPackage!!, "mVersionCode", Int::class.java) ?: -1
        } catch (e: Exception) {
            Logger.error(TAG, "get versionCode exception. path:$apkPath, e:$e")
            -1
        }
    }

    /**
     * apk 的ApplicationInfo
     */
    override fun getApplicationInfo(): ApplicationInfo? {
        return try {
            ReflectionUtils.getFieldValue(parsedPackage!!, "applicationInfo", ApplicationInfo::class.java)
        } catch (e: Exception) {
            Logger.error(TAG, "get AppInfo exception. path:$apkPath, e:$e")
            null
        }
    }
}
