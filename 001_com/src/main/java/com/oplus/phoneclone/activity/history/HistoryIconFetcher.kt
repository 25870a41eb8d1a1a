/*
 * Gives Coil a fetcher for HistoryIconData: the Factory builds one fetcher per request, and fetch
 * tries the icon file kept on disk, then the icon loaded from the system, then the placeholder
 * resource.
 */
package com.oplus.phoneclone.activity.history

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import coil.ImageLoader
import coil.decode.DataSource
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.request.Options
import com.oplus.phoneclone.utils.IconBindingUtils
import java.io.File

/**
 * Loads a record row's icon: the copy kept when the transfer ended (the application may be gone
 * since), else the icon on this phone, else the placeholder.
 */
class HistoryIconFetcher(private val context: Context, private val data: HistoryIconData) : Fetcher {

    override suspend fun fetch(): FetchResult {
        // A null pluginId becomes empty, which toIntOrNull later turns into 0 for the system
        // lookup.
        val pluginId = data.pluginId.orEmpty()
        val packageName = IconBindingUtils.resolvePackageName(pluginId, data.packageName).orEmpty()
        val kept = File(IconBindingUtils.getIconCacheDir(), IconBindingUtils.buildIconFileName(pluginId, packageName))
        // A kept file that fails to decode gives null and falls through to the system icon; if
        // that is null too, the placeholder is used.
        val drawable: Drawable = kept.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }
            ?.let { BitmapDrawable(context.resources, it) }
            ?: IconBindingUtils.loadIconFromSystem(context, pluginId.toIntOrNull() ?: 0, packageName)
            ?: ContextCompat.getDrawable(context, data.placeholderRes)!!
        // DISK when the kept file exists and MEMORY otherwise; isSampled is false because
        // decodeFile is called without options, so the bitmap is decoded at full size.
        return DrawableResult(drawable, isSampled = false, dataSource = if (kept.isFile) DataSource.DISK else DataSource.MEMORY)
    }

    class Factory(private val context: Context) : Fetcher.Factory<HistoryIconData> {
        override fun create(data: HistoryIconData, options: Options, imageLoader: ImageLoader): Fetcher =
            HistoryIconFetcher(context, data)
    }
}
