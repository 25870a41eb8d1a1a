/*
 * Loads, caches and binds icons and list-item state for the clone screens. One lazily built Coil
 * ImageLoader is shared by history icons and item icons, and it becomes Coil's default loader. It
 * registers keyers and fetchers for PackageUrl and HistoryIconData and keeps images in memory
 * only. Separately, cacheIconToFile writes PNG copies of system icons under the app's files
 * directory and rewrites a file only once it is older than the max age. clearFileCacheOnly deletes
 * those files, and clearImageCache empties the loader's memory cache. The data-binding adapters
 * map prepare, progress, report and detail group items to visibility, Lottie animations, card
 * backgrounds and checkbox state.
 */
package com.oplus.phoneclone.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter

import com.oplus.foundation.activity.adapter.LottieAnimationHelper as ResultAnimationHelper

import coil.ComponentRegistry
import coil.ImageLoader
import coil.dispose
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.Coil

import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.rotateview.COUIRotateView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.brplugin.WeatherAppCompat
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.oplus.foundation.utils.DrawableUtils
import com.oplus.foundation.utils.TypeIconUtils
import com.oplus.phoneclone.activity.history.HistoryIconData
import com.oplus.phoneclone.activity.history.HistoryIconFetcher
import com.oplus.phoneclone.activity.history.HistoryIconKeyer

import utils.ItemKeys

import transform.RoundedCornersTransformation as CornerRadiusTransformation

import java.io.File
import java.util.ArrayList

object IconBindingUtils {
    /**
     * The path is resolved against the app's files directory, not its cache directory, and
     * getIconCacheDir creates it on demand.
     */
    const val ICON_CACHE_DIR = "CloneRecord/icon"
    const val PNG_SUFFIX = ".png"
    const val COMPRESS_QUALITY = 100
    /**
     * This is 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The 30L keeps the
     * product in Long, since it exceeds Int's maximum.
     */
    const val CACHE_MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000
    /**
     * Fallback width and height in pixels, used by drawableToBitmap when a drawable reports no
     * intrinsic size.
     */
    const val DEFAULT_ICON_SIZE = 96

    const val LOG_TAG = "DataBindingExt"

    /**
     * Built on the first getImageLoader call. Kotlin's default lazy mode is synchronized, so
     * concurrent first calls still produce a single loader.
     */
    private val imageLoader: Lazy<ImageLoader> = lazy { createImageLoader() }

    @JvmStatic
    fun clearHistoryIconCache() {
        // Only the in-memory Coil cache is cleared here; the PNG files under ICON_CACHE_DIR remain
        // until clearFileCacheOnly runs.
        clearImageCache()
        LogUtils.d(LOG_TAG, "clearHistoryIconCache: Coil cache cleared")
    }

    @JvmStatic
    fun clearImageCache() {
        LogUtils.d(LOG_TAG, "clearImageCache")
        // If the loader has not been built yet, this call builds it first. The safe call makes
        // this a no-op when the loader has no memory cache.
        getImageLoader().memoryCache?.clear()
    }

    @JvmStatic
    fun clearFileCacheOnly() {
        val iconDir = getIconCacheDir()
        // Any throwable raised during deletion is logged and not rethrown. deleteRecursively
        // returns false when some entry could not be removed, which can leave part of the tree in
        // place.
        try {
            if (iconDir.exists()) {
                val deleted = iconDir.deleteRecursively()
                if (!deleted) {
                    LogUtils.w(LOG_TAG, "clearFileCacheOnly: failed to delete ${iconDir.absolutePath}")
                } else {
                    LogUtils.d(LOG_TAG, "clearFileCacheOnly: files deleted")
                }
            } else {
                LogUtils.d(LOG_TAG, "clearFileCacheOnly: directory not exists")
            }
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "clearFileCacheOnly error: ${e.message}")
        }
    }

    @JvmStatic
    fun cacheIconToFile(pluginId: String?, packageName: String?): Boolean {
        // Returns true only when a new PNG was written. False covers both skips (empty id,
        // unresolved package, file still fresh) and failures (no icon, write error).
        if (pluginId.isNullOrEmpty()) return false

        val resolvedPackageName = resolvePackageName(pluginId, packageName)
        if (resolvedPackageName.isNullOrEmpty()) return false

        val cacheDir = getIconCacheDir()
        // For example, pluginId "16" and package "com.example.app" give "16_com.example.app.png".
        val iconFileName = buildIconFileName(pluginId, resolvedPackageName)
        val cacheFile = File(cacheDir, iconFileName)

        // A missing file counts as expired, so the first call for a given pair always tries to
        // load and write the icon.
        if (!isCacheExpired(cacheFile)) {
            LogUtils.d(LOG_TAG, "Icon cache is valid, skip: $iconFileName")
            return false
        }

        // A non-numeric pluginId becomes type 0 and is passed on to TypeIconUtils.loadTypeIcon.
        val typeInt = pluginId.toIntOrNull() ?: 0
        val context = BackupRestoreApplication.getAppContext()
        val drawable = loadIconFromSystem(context, typeInt, resolvedPackageName)

        if (drawable == null) {
            LogUtils.w(LOG_TAG, "Failed to load icon from system: $iconFileName")
            return false
        }

        return saveDrawableToFile(drawable, cacheFile)
    }

    @JvmStatic
    fun getIconCacheDir(): File {
        val context = BackupRestoreApplication.getAppContext()
        val cacheDir = File(context.getFilesDir(), ICON_CACHE_DIR)
        // The directory is created whenever it is missing, but the mkdirs result is not checked. A
        // later write into it is guarded by saveDrawableToFile's runCatching.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    // Some plugins take their icon from a package that is only known at runtime
    @JvmStatic
    fun resolvePackageName(pluginId: String?, packageName: String?): String? {
        // With an empty or null pluginId, packageName is returned unchanged and may itself be
        // null.
        if (pluginId.isNullOrEmpty()) return packageName
        // Each mapped id falls back to the passed packageName when its compat lookup returns null.
        // For example, "950" with no primary input method package yields packageName.
        return when (pluginId) {
            "320" -> WeatherAppCompat.instance.getWeatherPackage() ?: packageName
            "950" -> InputMethodBRCompat.instance.getPrimaryInputMethodPackage() ?: packageName
            "960" -> InputMethodBRCompat.instance.getSecondaryInputMethodPackage() ?: packageName
            "1320" -> InputMethodBRCompat.instance.getTertiaryInputMethodPackage() ?: packageName
            else -> packageName
        }
    }

    fun getImageLoader(): ImageLoader {
        return imageLoader.value
    }

    private fun createImageLoader(): ImageLoader {
        val context = BackupRestoreApplication.getAppContext()

        // Placeholder and error share the same default icon. With the disk cache disabled, decoded
        // images live only in memory and are lost after clearImageCache or process death.
        val placeholder = ContextCompat.getDrawable(context, R.drawable.sym_def_app_icon)
        val error = ContextCompat.getDrawable(context, R.drawable.sym_def_app_icon)

        val builder = ImageLoader.Builder(context)
            .placeholder(placeholder)
            .error(error)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.DISABLED)

        val componentsBuilder = ComponentRegistry.Builder()

        // Each data class gets a keyer, which builds its memory-cache key, plus a fetcher factory.
        // PackageUrl and HistoryIconData requests are therefore understood only by this loader.
        componentsBuilder.add(PackageUrlKeyer(), PackageUrl::class.java)
        componentsBuilder.add(PackageFetcher.PackageFetcherFactory(context), PackageUrl::class.java)
        componentsBuilder.add(HistoryIconKeyer(), HistoryIconData::class.java)
        componentsBuilder.add(HistoryIconFetcher.Factory(context), HistoryIconData::class.java)

        builder.components(componentsBuilder.build())

        val imageLoaderInstance = builder.build()
        // The shared loader becomes the app's default Coil loader after building.
        Coil.setImageLoader(imageLoaderInstance)

        return imageLoaderInstance
    }

    fun isCacheExpired(file: File): Boolean {
        if (!file.exists()) return true
        val lastModified = file.lastModified()
        val currentTime = System.currentTimeMillis()
        // An icon is expired only when its age is strictly greater than CACHE_MAX_AGE_MS; a
        // 31-day-old file is expired, a 30-day-old one is not. A modification time in the future
        // gives a negative age, so that file counts as fresh.
        return (currentTime - lastModified) > CACHE_MAX_AGE_MS
    }

    fun buildIconFileName(pluginId: String, packageName: String): String {
        return "${pluginId}_${packageName}$PNG_SUFFIX"
    }

    @JvmStatic
    fun loadHistoryIcon(
        imageView: ImageView,
        pluginId: String?,
        packageName: String?,
        placeholderRes: Int = R.drawable.sym_def_app_icon
    ) {
        // The view's running request is disposed before a new request is queued for it.
        imageView.dispose()

        // The radius is read from the dimension resource in pixels on every call.
        val cornerRadius = imageView.context.resources.getDimension(R.dimen.item_icon_round_corner_radius)

        LogUtils.d(LOG_TAG, "loadHistoryIcon, pluginId=$pluginId, packageName=$packageName")

        // placeholderRes is carried inside HistoryIconData rather than set on the request. While
        // loading, the loader's own default placeholder applies.
        val data = HistoryIconData(pluginId, packageName, placeholderRes)

        getImageLoader().enqueue(
            ImageRequest.Builder(imageView.context)
                .data(data)
                .target(imageView)
                .transformations(createCornerRadius(cornerRadius))
                .build()
        )
    }

    fun createCornerRadius(radius: Float): CornerRadiusTransformation {
        return CornerRadiusTransformation(radius)
    }

    /**
     * For type 16, any lookup failure (such as a package that is not installed) falls back to the
     * default app icon, so that branch is null only if that resource lookup is. Other types return
     * whatever TypeIconUtils.loadTypeIcon gives, which may be null.
     */
    fun loadIconFromSystem(context: Context, type: Int, packageName: String): Drawable? {
        LogUtils.w(LOG_TAG, "loadIconFromSystem: $type  $packageName")
        // 16 is the app data type
        return if (type == 16) {
            runCatching {
                val pm = context.packageManager
                val ai = pm.getApplicationInfo(packageName, 0)
                DrawableUtils.processIcon(ai.loadIcon(pm))
            }.onFailure {
                LogUtils.w(LOG_TAG, "loadIconFromSystem TYPE_APP error: ${it.message}")
            }.getOrNull() ?: ContextCompat.getDrawable(context, R.drawable.sym_def_app_icon)
        } else {
            TypeIconUtils.loadTypeIcon(context, type, packageName)
        }
    }

    fun saveDrawableToFile(drawable: Drawable, file: File): Boolean {
        // Success means no exception was thrown while converting, opening or writing. The use
        // block closes the stream even when compress throws.
        return runCatching {
            val bitmap = drawableToBitmap(drawable)
            file.outputStream().use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, outputStream)
            }
            LogUtils.d(LOG_TAG, "Icon saved: ${file.name}")
        }.onFailure {
            LogUtils.e(LOG_TAG, "saveDrawableToFile error: ${it.message}")
        }.isSuccess
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable's own bitmap is returned as is, at its native size. Any other drawable
        // is drawn into a new ARGB_8888 bitmap; for example, a drawable reporting intrinsic size
        // -1 becomes 96×96. setBounds changes the passed drawable's bounds as a side effect.
        return if (drawable is BitmapDrawable && drawable.bitmap != null) {
            drawable.bitmap
        } else {
            Bitmap.createBitmap(
                if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_ICON_SIZE,
                if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_ICON_SIZE,
                Bitmap.Config.ARGB_8888
            ).apply {
                val canvas = Canvas(this)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }
    }

    fun loadWalletIcon(context: Context, imageView: ImageView, packageName: String?, placeholderRes: Int) {
        // The raw packageName string is the request data, and the placeholder is set on the
        // request itself rather than taken from loader defaults.
        val cornerRadius = context.resources.getDimension(R.dimen.wallet_item_icon_round_corner_radius)
        val request = ImageRequest.Builder(context)
            .data(packageName)
            .target(imageView)
            .transformations(createCornerRadius(cornerRadius))
            .placeholder(placeholderRes)
            .build()
        // This request goes through a new ImageLoader(context), not the shared loader with the
        // package and history fetchers.
        ImageLoader(context).enqueue(request)
    }

    @JvmStatic
    fun isSupportedPackage(pluginId: String?, packageName: String? = null): Boolean {
        // Returns true when the type has no icon (0), only the default type icon, or is type 16
        // with a non-empty package. For example, "16" with "com.x" gives true, and a non-numeric
        // id such as "abc" gives false.
        if (pluginId.isNullOrEmpty()) return false

        val typeInt = pluginId.toIntOrNull() ?: return false

        val iconRes = TypeIconUtils.getTypeIcon(typeInt)
        val isAppType = isAppTypeWithPackage(typeInt, packageName)

        return iconRes == 0 ||
                iconRes == TypeIconUtils.getDefaultTypeIcon() ||
                isAppType
    }

    fun isAppTypeWithPackage(type: Int, packageName: String?): Boolean {
        return type == 16 && !packageName.isNullOrEmpty()
    }

    @BindingAdapter("rotateDetailState")
    @JvmStatic
    fun bindRotateDetailState(view: COUIRotateView, rotateDetailState: IDetailGroupItem) {
        // The view is always made visible, then expands when the item is editable and collapses
        // otherwise.
        view.visibility = View.VISIBLE
        if (rotateDetailState.isEditable && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @BindingAdapter("dividerState")
    @JvmStatic
    fun bindDividerState(view: View, dividerState: IGroupItem) {
        // Items that are not prepare groups are always hidden; prepare groups show the divider
        // only once isReady() returns true.
        view.visibility = if ((dividerState as? IPrepareGroupItem)?.isReady() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @BindingAdapter("rotateState")
    @JvmStatic
    fun bindRotateState(view: COUIRotateView, rotateState: IGroupItem) {
        // Prepare groups never show the rotate view and skip the animation calls entirely.
        if (rotateState is IPrepareGroupItem) {
            view.visibility = View.GONE
            return
        }

        view.visibility = if (rotateState.isCollapsed) View.VISIBLE else View.GONE
        // A hidden view always runs the collapse animation, whether or not the item is editable.
        if (rotateState.isEditable && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @BindingAdapter(value = ["itemState", "needPlayAnimationList"], requireAll = true)
    @JvmStatic
    fun bindItemState(view: LottieAnimationView, itemState: IGroupItem, needPlayAnimationList: ArrayList<String>) {
        // needPlay is true when the id is already in the list, meaning this item's result
        // animation has already played. The list is mutated here, so a later rebind shows the
        // static success or failure drawable instead of replaying.
        val needPlay = needPlayAnimationList.contains(itemState.id)
        if (itemState.isEnabledGroup) {
            view.visibility = View.VISIBLE
            if (ItemKeys.isSuccess(itemState)) {
                if (!needPlay) {
                    ResultAnimationHelper.playSuccessAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    ResultAnimationHelper.cancelAnimation(view)
                    view.setImageResource(R.drawable.success_result)
                }
            } else {
                if (!needPlay) {
                    ResultAnimationHelper.playFailureAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    ResultAnimationHelper.cancelAnimation(view)
                    view.setImageResource(R.drawable.failure_result)
                }
            }
        } else if (ItemKeys.isInProgress(itemState)) {
            // The wait animation is started on every bind while the item is in progress; the list
            // is not consulted.
            view.visibility = View.VISIBLE
            ResultAnimationHelper.playWaitAnim(view)
        } else {
            // The cancel-and-hide step only runs when the view is currently visible, so repeated
            // binds of an idle item do nothing.
            if (view.visibility == View.VISIBLE) {
                ResultAnimationHelper.cancelAnimation(view)
                view.visibility = View.GONE
            }
        }
    }

    @BindingAdapter(value = ["itemSrc", "appSrc"], requireAll = false)
    @JvmStatic
    @SuppressLint("NewApi")
    fun bindItemSrc(view: ImageView, itemSrc: Any?, appSrc: Int = 0) {
        // Values that are not IItem, including null, leave the view untouched, and any previous
        // image stays.
        if (itemSrc !is IItem) return

        // Integer.parseInt throws NumberFormatException for a non-numeric id on prepare, progress
        // or report items. The result 0 means "no type icon" and routes the item to the fallback
        // branch.
        val iconRes: Int = when (itemSrc) {
            is IPrepareGroupItem -> {
                TypeIconUtils.getPrepareTypeIcon(Integer.parseInt(itemSrc.id))
            }
            is IProgressGroupItem -> {
                TypeIconUtils.getTypeIcon(Integer.parseInt(itemSrc.id))
            }
            is IReportGroupItem -> {
                // Failed report items, or those with state 10, skip the type icon and fall through
                // to the item's own icon or its package icon.
                if (itemSrc.isFailed || itemSrc.state == 10) {
                    0
                } else {
                    TypeIconUtils.getTypeIcon(Integer.parseInt(itemSrc.id))
                }
            }
            else -> {
                0
            }
        }

        if (iconRes != 0) {
            val cornerRadius = view.resources.getDimension(R.dimen.item_icon_round_corner_radius)
            getImageLoader().enqueue(
                ImageRequest.Builder(view.context)
                    .data(iconRes)
                    .target(view)
                    .transformations(createCornerRadius(cornerRadius))
                    .build()
            )
        } else {
            // No type icon: use the item's own resource or fetch its package icon
            val data = itemSrc.iconRes?.takeIf { it > 0 } ?: PackageUrl(itemSrc, appSrc)
            // If iconRes is null or not positive, a PackageUrl wrapping the item and appSrc is
            // sent. That data type is handled by the fetcher registered in createImageLoader.
            val cornerRadius = view.resources.getDimension(R.dimen.item_icon_round_corner_radius)
            getImageLoader().enqueue(
                ImageRequest.Builder(view.context)
                    .data(data)
                    .target(view)
                    .transformations(createCornerRadius(cornerRadius))
                    .build()
            )
        }
    }

    @BindingAdapter("backgroundState")
    @JvmStatic
    fun bindBackgroundState(view: CardSelectedItemView, iItem: IItem) {
        val defaultColorAttr = com.oplus.sauaar.R.attr.couiColorCardBackground
        // The branch order matters: prepare and detail groups are matched before isHighlighted, so
        // the highlight rule never applies to them.
        when {
            iItem is IPrepareGroupItem -> {
                view.setIsSelected(iItem.isChecked())
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(
                        view.context,
                        if (iItem.isFinished() && iItem.checkedCount != 0) {
                            com.oplus.sauaar.R.attr.couiColorCardPressed
                        } else {
                            defaultColorAttr
                        }
                    )
                )
            }
            iItem is IDetailGroupItem -> {
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(
                        view.context,
                        if (iItem.checkedCount != 0) com.oplus.sauaar.R.attr.couiColorCardPressed else defaultColorAttr
                    )
                )
            }
            iItem.isHighlighted -> {
                view.setIsSelected(iItem.isChecked())
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(
                        view.context,
                        if (iItem.isChecked()) com.oplus.sauaar.R.attr.couiColorCardPressed else defaultColorAttr
                    )
                )
            }
            else -> {
                // Items that are not highlighted always get the pressed color, and their selected
                // flag is left unchanged.
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(view.context, com.oplus.sauaar.R.attr.couiColorCardPressed)
                )
            }
        }
    }

    @BindingAdapter("checkState")
    @JvmStatic
    fun bindCheckState(checkBox: COUICheckBox, checkState: IItem) {
        // Prepare and detail groups pass checkedCount straight through as the checkbox state.
        // Other items map checked to 2 and unchecked to 0.
        val state = when {
            checkState is IPrepareGroupItem -> checkState.checkedCount
            checkState is IDetailGroupItem -> checkState.checkedCount
            else -> if (checkState.isChecked()) 2 else 0
        }
        checkBox.state = state
        // Visibility follows isHighlighted alone, while the state and enabled flag are set
        // regardless of visibility.
        checkBox.visibility = if (checkState.isHighlighted) View.VISIBLE else View.GONE

        // Prepare groups use ItemKeys.isPrepareItemEnabled; every other item uses
        // ItemKeys.isItemEnabled.
        val isEnabled = when (checkState) {
            is IPrepareGroupItem -> ItemKeys.isPrepareItemEnabled(checkState)
            else -> ItemKeys.isItemEnabled(checkState)
        }
        checkBox.isEnabled = isEnabled
    }
}
