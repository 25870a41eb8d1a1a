/*
 * Keeps process-wide lists of installed apps whose native library directory is not arm64, and
 * builds an app-store link to update them. Two package-name XML files are loaded from the app
 * assets. initTop1000AppList, run directly or through startInitThread, fills top1000AppPackages.
 * initNotRecommendGameAppList fills notRecommendedGamePackages. Both must finish before the
 * membership checks, which find nothing until then. Callers then pass package names to
 * addToNeedUpdateAppsList and addOnly32BitApk, read the lists back, and use shouldShowUpdateGuide
 * and openUpdateGuide to offer the link. The CPU and store-support checks are computed once
 * through lazy delegates.
 */
package com.oplus.phoneclone.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.phoneclone.activity.newphone.adapter.bean.NotSupportAppInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.SAXException

object RiskyAppUtil {
    private const val TAG = "RiskyAppUtil"

    // OAPS链接
    private const val OAPS_SCHEME = "oaps"
    private const val OAPS_PATH = "mk/mu"
    private const val KEY_PACKAGE_NAME = "package_name"
    private const val KEY_GO_BACK = "goback"

    // 64位适配更新指南列表文件
    private const val UPDATE_GUIDE_LIST_FILE = "apps_support_32_to_64_update_guide_list.xml"

    // 不兼容游戏不推荐展示列表文件
    const val INCOMPATIBLE_GAME_LIST_FILE = "apps_phoneclone_incompatible_game_app_list.xml"

    // 解析xml文件使用
    private const val ATTR_PACKAGE_NAME = "packageName"

    // CPU架构
    private const val ARCH_ARM64 = "arm64"
    private const val ARCH_ARM = "arm"
    private const val ABI_ARM64_V8A = "arm64-v8a"
    private const val ABI_ARMEABI_V7A = "armeabi-v7a"
    /**
     * Lower bound for checkTatgetSdkVersion: a targetSdkVersion of 22 is flagged, while 23 and
     * above pass.
     */
    private const val MIN_TARGET_SDK = 23

    // 保存当前需要更新64位apk且在top1000的apps
    private val needUpdateAppsList = ArrayList<String>()

    // 64位适配更新指南列表
    private val top1000AppPackages = HashSet<String>()

    // 不推荐游戏包名列表
    private val notRecommendedGamePackages = HashSet<String>()

    // 保存仅32位的应用
    private val only32BitAppInfos = ArrayList<NotSupportAppInfo>()

    /**
     * 判断游戏支持情况（可能耗时）转换为惰性加载，使用时才去判定
     */
    private val gameSupportLazy by lazy {
        // Evaluated on the first read through isGameSupported and then reused for the rest of the
        // process.
        AppStoreLinkUtil.isLaunchAppSupported()
    }

    /**
     * 判断CPU是否支持64位（可能耗时）转换为惰性加载，使用时才去判定
     */
    private val cpuArm64Lazy by lazy {
        // Computed on the first isCpuArm64 call, so Build.SUPPORTED_ABIS is scanned at most once
        // through this path.
        checkCpuSupportArm64()
    }

    /**
     * 清空所有列表
     */
    @JvmStatic
    fun clearLists() {
        // Only the two per-scan lists are reset; the package sets loaded from assets stay, so a
        // new scan needs no reload.
        needUpdateAppsList.clear()
        only32BitAppInfos.clear()
    }

    /**
     * 获取是否应该展示64位适配管理弹窗
     */
    @JvmStatic
    fun shouldShowUpdateGuide(): Boolean {
        // 有Top1000应用需更新 且 该设备支持跳转才需要展示更新引导
        return hasNeedUpdateApps() && isGameSupportedCached()
    }

    /**
     * 添加仅32位的应用至 only32BitAppInfos
     */
    @JvmStatic
    fun addOnly32BitApk(pkgName: String, appName: String) {
        LogUtils.i(
            TAG,
            "addOnly32BitApk: add package--$pkgName, $appName, $only32BitAppInfos"
        )
        // Deduplicates by package name only: a second call for the same package with another
        // appName is ignored and the first name is kept.
        val uninstalledPackages = only32BitAppInfos.map {
            it.packageName
        }
        if (!uninstalledPackages.contains(pkgName)) {
            only32BitAppInfos.add(NotSupportAppInfo(pkgName, appName))
        }
    }

    /**
     * 将 pkgName添加到需要更新64位应用的列表
     * 满足 TOP1000 且 是32位应用
     */
    @JvmStatic
    fun addToNeedUpdateAppsList(pkgName: String): Boolean {
        // All three conditions must hold, and the contains check keeps the list duplicate-free.
        // isAppArm32 queries the package manager, but short-circuiting means it runs only for
        // listed packages. Until top1000AppPackages is loaded, nothing is added and false is
        // returned.
        if (!needUpdateAppsList.contains(pkgName) && isTop1000App(pkgName) && isAppArm32(pkgName)) {
            needUpdateAppsList.add(pkgName)
            LogUtils.i(
                TAG,
                "addToNeedUpdateAppsList: add package--$pkgName"
            )
            return true
        }
        return false
    }

    /**
     * 判断CPU是否支持64位
     */
    @JvmStatic
    fun checkCpuSupportArm64(): Boolean {
        // Returns on the first entry equal to arm64-v8a, ignoring case, so ABI order does not
        // matter; a device listing only armeabi-v7a and armeabi gives false.
        for (abi in Build.SUPPORTED_ABIS) {
            if (abi.equals(ABI_ARM64_V8A, ignoreCase = true)) {
                LogUtils.d(TAG, "checkCpuSupportArm64: true")
                return true
            }
        }
        LogUtils.d(TAG, "checkCpuSupportArm64: false")
        return false
    }

    /**
     * 跳转至oaps链接更新64位应用
     */
    @JvmStatic
    fun openUpdateGuide(context: Context): Boolean {
        // The link carries every package in needUpdateAppsList at this moment; encodeUrl shows the
        // format.
        val uri = Uri.parse(encodeUrl())
        return AppStoreLinkUtil.launchAppStore(uri, context)
    }

    /**
     * 返回需更新应用列表
     */
    @JvmStatic
    fun getNeedUpdateAppsList(): List<String> {
        // Returns the live list itself, so the caller later sees additions and clearLists.
        return needUpdateAppsList
    }

    /**
     * 返回纯32位应用列表
     */
    @JvmStatic
    fun getOnly32BitAppInfos(): ArrayList<NotSupportAppInfo> {
        // The mutable list itself is returned, so changes made by the caller affect later
        // addOnly32BitApk duplicate checks.
        return only32BitAppInfos
    }

    /**
     * 开启子线程对top1000的进行预加载
     */
    @JvmStatic
    fun startInitThread(context: Context): Thread {
        // The thread is already started when returned; callers that need isTop1000App answers can
        // join it first.
        val initThread = Thread {
            runInitTop1000(context)
        }
        initThread.start()
        return initThread
    }

    // 初始化 TOP 1000 列表
    private fun runInitTop1000(context: Context) {
        initTop1000AppList(context)
    }

    /**
     * 预加载不兼容游戏不推荐展示列表
     */
    @JvmStatic
    fun initNotRecommendGameAppList(context: Context) {
        try {
            // use closes the asset stream whether parsing succeeds or throws. Any Throwable,
            // including a missing file, is only logged.
            context.assets.open(INCOMPATIBLE_GAME_LIST_FILE).use { inputStream ->
                val dbFactory = DocumentBuilderFactory.newInstance()
                val dBuilder = dbFactory.newDocumentBuilder()
                val doc = dBuilder.parse(inputStream)
                val root = doc.documentElement
                if (root == null) {
                    return@initNotRecommendGameAppList
                } else {
                    val apps = root.childNodes
                    if (apps == null) {
                        return@initNotRecommendGameAppList
                    } else {
                        val len = apps.length
                        for (i in 0 until len) {
                            val app = apps.item(i)
                            // Whitespace text and comment nodes between elements are skipped.
                            // Element children without a packageName attribute or value are
                            // ignored.
                            if (app.nodeType != Node.ELEMENT_NODE) {
                                continue
                            }
                            val attrs = app.attributes
                            val pkg = attrs.getNamedItem(ATTR_PACKAGE_NAME)
                            if (pkg != null) {
                                val pkgName = pkg.nodeValue
                                if (pkgName != null) {
                                    notRecommendedGamePackages.add(pkgName)
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            LogUtils.w(TAG, "initNotRecommendGameAppList, parse local list error : $t")
        }
    }

    /**
     * 预加载64位更新指南列表
     */
    @JvmStatic
    fun initTop1000AppList(context: Context) {
        // Start time for the parse duration logged below.
        val st = SystemClock.elapsedRealtime()
        try {
            context.assets.open(UPDATE_GUIDE_LIST_FILE).use { inputStream ->
                val dbFactory = DocumentBuilderFactory.newInstance()
                val dBuilder = dbFactory.newDocumentBuilder()
                val doc = dBuilder.parse(inputStream)
                val root = doc.documentElement
                val apps = root.childNodes
                if (apps != null) {
                    val len = apps.length
                    for (i in 0 until len) {
                        val app = apps.item(i)
                        if (app.nodeType != Node.ELEMENT_NODE) {
                            continue
                        }
                        val attrs = app.attributes
                        val pkg = attrs.getNamedItem(ATTR_PACKAGE_NAME).nodeValue
                        if (pkg != null) {
                            top1000AppPackages.add(pkg)
                        }
                    }
                }
            }
            LogUtils.d(
                TAG,
                "initTop1000AppList: parse ${top1000AppPackages.size} apps, cost time is ${SystemClock.elapsedRealtime() - st}"
            )
        } catch (e: ParserConfigurationException) {
            // The document is fully parsed before the loop adds anything, so on these failures the
            // set keeps its previous contents.
            LogUtils.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: FileNotFoundException) {
            LogUtils.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: IOException) {
            LogUtils.e(TAG, "initTop1000AppList: err: ${e.message}")
        } catch (e: SAXException) {
            LogUtils.e(TAG, "initTop1000AppList: err: ${e.message}")
        }
    }

    /**
     * 判断某一包名对应应用是否为32位应用
     */
    @JvmStatic
    fun isAppArm32(pkgName: String): Boolean {
        // An empty name is treated as not 32-bit.
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        var arm32 = false
        try {
            // Uses the application context, not a caller's. An uninstalled package throws here,
            // and the catch leaves the result false.
            val info = BackupRestoreApplication.getAppContext().packageManager.getApplicationInfo(pkgName, 0)
            val arch = getArchByNativeLibraryDir(info.nativeLibraryDir!!)
            // Anything other than arm64 counts as 32-bit, including an empty segment: …/lib/arm
            // gives true and …/lib/arm64 gives false.
            arm32 = !arch.equals(ARCH_ARM64, ignoreCase = true)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getArchByNativeLibraryDir failed: ${e.message}")
        }
        LogUtils.i(TAG, "isAppArm32: $pkgName, $arm32")
        return arm32
    }

    /**
     * CPU是否支持64位
     */
    @JvmStatic
    fun isCpuArm64(): Boolean {
        return isCpuArm64Cached()
    }

    /**
     * 该设备是否支持64位更新引导
     */
    @JvmStatic
    fun isGameSupportedCached(): Boolean {
        return isGameSupported()
    }

    /**
     * 是否为不推荐游戏
     */
    @JvmStatic
    fun isGameNotSupportedOnDevice(pkgName: String): Boolean {
        // Both conditions are needed: a listed game is flagged only when DeviceUtilCompat reports
        // the OS version as unsupported.
        return (notRecommendedGamePackages.contains(pkgName)
                && !DeviceUtilCompat.getInstance().isSupportedOsVersion)
    }

    /**
     * 判断应用是否支持Android U版本安装
     */
    @JvmStatic
    fun isPackageNotSupportOnU(pkgName: String): Boolean {
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        var notSupport = false
        try {
            // A null ApplicationInfo or any exception leaves the result false, so unknown packages
            // are not flagged.
            val info = PackageManagerCompat.getInstance().getApplicationInfo2(pkgName)
            if (info != null) {
                val arch = getArchByNativeLibraryDir(info.nativeLibraryDir)
                // Either test flags the package. Arch arm with targetSdk 30 is flagged, and so is
                // arch arm64 with targetSdk 22. Arch arm64 with targetSdk 23 is not flagged.
                notSupport = checkArch(arch) || checkTatgetSdkVersion(info.targetSdkVersion)
                LogUtils.i(
                    TAG,
                    "isPackageNotSupportOnU() " +
                            "$pkgName, $arch, ${info.targetSdkVersion}, $notSupport"
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "isPackageNotSupportOnU() failed: ${e.message}")
        }
        return notSupport
    }

    // 判断不支持Android U版本 检测架构
    private fun checkArch(arch: String): Boolean {
        // An empty arch, which comes from an empty library directory, also returns true.
        return !arch.equals(ARCH_ARM64, ignoreCase = true)
    }

    // 判断不支持Android U版本 检测target Sdk
    private fun checkTatgetSdkVersion(targetSdk: Int): Boolean {
        return targetSdk < MIN_TARGET_SDK
    }

    /**
     * 判断该设备是否可以跳转游戏应用市场
     */
    private fun isGameSupported(): Boolean {
        return gameSupportLazy
    }

    /**
     * 构建OAPS链接
     */
    private fun encodeUrl(): String {
        val sb = StringBuilder()
        sb.append("$OAPS_SCHEME://$OAPS_PATH?")
        // 拼接pkg
        if (needUpdateAppsList.size > 0) {
            sb.append("$KEY_PACKAGE_NAME=")
            val len = needUpdateAppsList.size
            for (i in 0 until len) {
                // The last name ends with & so that goback follows as the next query parameter;
                // earlier names are joined by |.
                if (i == needUpdateAppsList.size - 1) {
                    sb.append(needUpdateAppsList[i])
                    sb.append("&")
                } else {
                    sb.append(needUpdateAppsList[i])
                    sb.append("|")
                }
            }
        }
        // 是否支持跳至原界面
        sb.append("$KEY_GO_BACK=1")
        // The built URL is masked in the log.
        LogUtils.d(TAG, "encodeUrl: ***")
        return sb.toString()
    }

    /**
     * 判断CPU是否支持arm64位
     */
    private fun isCpuArm64Cached(): Boolean {
        return cpuArm64Lazy
    }

    /**
     * 从native库目录中解析架构
     */
    private fun getArchByNativeLibraryDir(nativeLibraryDir: String): String {
        // An empty input gives an empty arch, which both callers treat as not arm64.
        if (TextUtils.isEmpty(nativeLibraryDir)) {
            return ""
        }
        return try {
            // Takes the text after the last separator, so …/lib/arm64 gives arm64. With no
            // separator, lastIndexOf returns -1 and the whole string is returned.
            nativeLibraryDir.substring(
                nativeLibraryDir.lastIndexOf(File.separator) + 1
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "getArchByNativeLibraryDir failed: ${e.message}")
            ""
        }
    }

    /**
     * 判断有没有需更新应用
     */
    private fun hasNeedUpdateApps(): Boolean {
        return needUpdateAppsList.size > 0
    }

    /**
     * 判断某一应用包名是否属于64位top1000应用列表内
     */
    private fun isTop1000App(pkgName: String): Boolean {
        return top1000AppPackages.contains(pkgName)
    }
}
