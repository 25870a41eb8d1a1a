/*
 * Extension that enqueues a Coil request for this view, on DataBindingExt.imageLoader by default;
 * the caller's builder runs after data and target, so it can override them.
 */
package com.oplus.phoneclone.utils

import android.widget.ImageView
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.Disposable

inline fun ImageView.load(
    data: Any,
    imageLoader: ImageLoader = DataBindingExt.imageLoader,
    builder: ImageRequest.Builder.() -> Unit = {},
): Disposable {
    val request = ImageRequest.Builder(context)
        .data(data)
        .target(this)
        .apply(builder)
        .build()
    // The returned Disposable lets the caller cancel the request.
    return imageLoader.enqueue(request)
}
