package com.oplus.backuprestore.common.utils

import android.content.res.Configuration
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Facade of the follow-hand window support; the compat layer's implementation is created from its
 * class name. Without it (no compat implementation) pages open full screen.
 */
class FollowHandCompat private constructor(private val proxy: IFollowHandCompat?) {

    /** Whether a page may open as a follow-hand floating window in [configuration]. */
    fun isFollowHandSupported(configuration: Configuration): Boolean =
        proxy?.isFlexibleSuitable(configuration) ?: false

    companion object {
        private const val TAG = "FollowHandCompat"
        private const val PROXY_CLASS = "com.oplus.backuprestore.compat.utils.FollowHandUtils"

        @JvmStatic
        fun getInstance(): FollowHandCompat = Holder.instance
    }

    /**
     * The holder is initialized on the first getInstance, so the compat class is loaded once. A
     * missing one is logged once.
     */
    private object Holder {
        /**
         * A result that does not implement IFollowHandCompat leaves the proxy null, so pages open
         * full screen.
         */
        val instance = FollowHandCompat(
            ReflectClassNameInstance.newInstance<Any?>(PROXY_CLASS) as? IFollowHandCompat
        ).also { if (it.proxy == null) LogUtils.w(TAG, "no $PROXY_CLASS") }
    }
}
