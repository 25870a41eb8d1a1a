/*
 * A Coil fetcher that turns a PackageUrl into an icon drawable. fetch chooses a path from
 * PackageUrl.source. Source 0 looks the icon up by item id. Source 1 reads it from an APK file,
 * but only for item id "16". Every other case yields no icon, so the default app icon is returned.
 * loadIconFromApkFile first gets an icon from the package manager's parse of the archive, then
 * tries the icon resource through an AssetManager that has the APK added. PackageFetcherFactory
 * creates one fetcher per request.
 */
package com.oplus.phoneclone.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.assets.AssetManagerHelper
import coil.ImageLoader
import coil.decode.DataSource
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.request.Options
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat
import com.oplus.backuprestore.compat.brplugin.WeatherAppCompat
import com.oplus.backuprestore.compat.content.pm.PackageParserCompat
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.utils.DrawableUtils as IconUtils
import com.oplus.foundation.utils.Utils
import java.io.File

class PackageFetcher(
    private val context: Context,
    private val data: PackageUrl,
) : Fetcher {
    /**
     * Always returns a DrawableResult marked as unsampled and from memory. When no icon is found,
     * the bundled sym_def_app_icon drawable is used.
     */
    override suspend fun fetch(): FetchResult {
        val item = data.item
        val sourceId = data.source
        val appIcon: Drawable? = when (sourceId) {
            0 -> {
                loadIconForItem(context, item)
            }
            // 从apk文件中获取图标
            1 -> {
                // Only id "16" reads the APK, and if the archive gives nothing it falls back to
                // the id-based lookup. Any other id gives null here, and so the default icon.
                if (item.id == "16") {
                    var icon = loadIconFromApkFile(context, item.path)
                    if (icon == null) {
                        icon = loadIconForItem(context, item)
                    }
                    icon
                } else {
                    null
                }
            }
            else -> null
        }
        return DrawableResult(
            // If we can't get the icon(installed package, apks), use default icon.
            drawable = (
                appIcon ?: ContextCompat.getDrawable(
                    context,
                    R.drawable.sym_def_app_icon,
                )!!
                ),
            isSampled = false,
            dataSource = DataSource.MEMORY,
        )
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun loadIconFromApkFile(context: Context, apkFilePath: String?): Drawable? {
        // Returns null when the path is null, the file does not exist, or the package manager
        // cannot read the archive. Otherwise it starts from the package-manager icon and replaces
        // it only if the resource lookup succeeds.
        var icon: Drawable? = null

        // Get apk file path
        val apk = apkFilePath?.takeIf { File(it).exists() } ?: return null

        // Get app icon from package manager
        val shortName = loadIconFromPackageManager(context, apk)

        // Get app icon from apk resources, falling back to the package manager icon
        if (shortName != null) {
            icon = shortName
            // An icon resource id of 0 means the manifest declares no icon, so the package-manager
            // icon is kept.
            val appInfo = PackageParserCompat(apk).getApplicationInfo()?.takeIf { it.icon > 0 }
            if (appInfo != null) {
                // When getAssets() returns null the block is skipped. use() closes the
                // AssetManager once the icon is loaded.
                AssetManagerHelper.getInstance().getAssets()?.use { assetManager ->
                    try {
                        val resources = context.resources
                        // Adding the APK as an archive lets Resources built on this AssetManager
                        // resolve the APK's own resource ids, using the current display metrics
                        // and configuration.
                        AssetManagerHelper.getInstance().addArchive(assetManager, apk)
                        val assetResources =
                            Resources(
                                assetManager,
                                resources.displayMetrics,
                                resources.configuration,
                            )
                        // A missing resource or a LocalUnSupportedApiVersionException is logged
                        // below and leaves the earlier icon in place.
                        icon = assetResources.getDrawable(appInfo.icon)
                        LogUtils.d(TAG, "getAppIconFromApkFile success")
                    } catch (e: Resources.NotFoundException) {
                        LogUtils.w(
                            TAG,
                            "getAppIconFromApkFile, Resources.NotFoundException",
                        )
                    } catch (e: LocalUnSupportedApiVersionException) {
                        LogUtils.w(
                            TAG,
                            "getAppIconFromApkFile ,LocalUnSupportedApiVersionException",
                        )
                    }
                }
            }
        }

        return icon
    }

    /**
     * Parses the archive without installing it. Pointing sourceDir and publicSourceDir at the APK
     * lets loadIcon read resources from that file, and the result goes through
     * IconUtils.processIcon. A null PackageInfo returns null, and an UnsupportedOperationException
     * is logged and returns null.
     */
    fun loadIconFromPackageManager(context: Context, sourceDir: String): Drawable? {
        val packageManager = context.packageManager
        return try {
            // Get apk file package info
            val packageInfo = packageManager.getPackageArchiveInfo(sourceDir, 0) ?: return null
            val appInfo = packageInfo.applicationInfo

            appInfo?.apply {
                this.sourceDir = sourceDir
                publicSourceDir = sourceDir
            }?.loadIcon(packageManager).let {
                IconUtils.processIcon(it)
            }
        } catch (e: UnsupportedOperationException) {
            LogUtils.w(
                TAG,
                "getAppIconFromPM error:$e",
            )
            null
        }
    }

    /**
     * Maps item ids to icons. Some ids use bundled drawables. Others load the icon of a package
     * chosen at runtime: the weather app or one of three input methods. Any other id loads the
     * icon of item.packageName.
     */
    fun loadIconForItem(context: Context, item: IItem): Drawable? {
        return when (item.id) {
            "1230" -> {
                context.resources.getDrawable(R.drawable.favorite_icon, null)
            }
            "1541" -> {
                context.resources.getDrawable(R.drawable.ic_wallet_icon, null)
            }
            "1720" -> {
                context.resources.getDrawable(R.drawable.note_icon, null)
            }
            "1760" -> {
                context.resources.getDrawable(R.drawable.setting_file_image_icon, null)
            }
            "1800" -> {
                context.resources.getDrawable(R.drawable.account_icon, null)
            }
            "1801" -> {
                context.resources.getDrawable(R.drawable.account_oneplus_export_icon, null)
            }
            "320" -> {
                Utils.getAppIcon(context, item.id.toInt(), WeatherAppCompat.instance.getWeatherPackage())
            }
            "950" -> {
                Utils.getAppIcon(context, item.id.toInt(), InputMethodBRCompat.instance.getPrimaryInputMethodPackage())
            }
            "960" -> {
                Utils.getAppIcon(context, item.id.toInt(), InputMethodBRCompat.instance.getSecondaryInputMethodPackage())
            }
            "1320" -> {
                Utils.getAppIcon(context, item.id.toInt(), InputMethodBRCompat.instance.getTertiaryInputMethodPackage())
            }
            "1530" -> {
                context.resources.getDrawable(R.drawable.icon_auto_fill, null)
            }
            "16" -> {
                // First tries the item's package and order. If that returns null, it retries with
                // the name NoteAppCompat.getNoteVersion returns for that package, with 0 in place
                // of the order.
                val icon = Utils.getVersionedAppIcon(context, item.packageName, item.order, -1)
                icon ?: Utils.getVersionedAppIcon(
                    context,
                    NoteAppCompat.instance.getNoteVersion(item.packageName),
                    0,
                    -1,
                )
            }
            else -> {
                Utils.getAppIcon(context, item.id.toInt(), item.packageName)
            }
        }
    }

    /**
     * A Coil factory that gives every PackageUrl request a new PackageFetcher bound to this
     * context. The options and imageLoader arguments are not used.
     */
    class PackageFetcherFactory(private val context: Context) : Fetcher.Factory<PackageUrl> {
        override fun create(
            data: PackageUrl,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher {
            return PackageFetcher(context, data)
        }
    }

    companion object {
        const val TAG = "PackageFetcher"
    }
}
