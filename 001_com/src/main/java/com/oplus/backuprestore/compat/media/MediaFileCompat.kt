/*
 * Exposes one process-wide MediaFileCompat that forwards every IMediaFileCompat call, through
 * Kotlin delegation, to a proxy created by class name on first use; the constants name media type
 * codes and the document type base.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class MediaFileCompat(private val proxy: IMediaFileCompat) :
    IMediaFileCompat by proxy {
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_AUDIO = 1
        const val TYPE_IMAGE = 2
        const val TYPE_VIDEO = 4
        const val TYPE_DOCUMENT = 8
        const val FIRST_DOC_TYPE = 100
        @JvmStatic
        fun getInstance(): MediaFileCompat = InstanceHolder.getInstance()
    }

    private object InstanceHolder {
        /**
         * Built from the class name string, so the proxy type is resolved at runtime when
         * InstanceHolder first initializes.
         */
        private val proxy: IMediaFileCompat =
            ReflectClassNameInstance.newInstance<IMediaFileCompat>("com.oplus.backuprestore.compat.media.MediaFileCompatProxy")
        private val sInstance: MediaFileCompat = MediaFileCompat(proxy)
        fun getInstance(): MediaFileCompat = sInstance
        fun getProxy(): IMediaFileCompat = proxy
    }
}
