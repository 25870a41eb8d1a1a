/*
 * Adds one more forwarding layer: the density query goes straight to a delegate, which comes from
 * CompatProvider unless a caller passes another implementation.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import provider.CompatProvider

/**
 * @Description 访问平台侧 Window Manager Service 代理实现类
 *
 */
class WindowManagerCompatProxy(private val delegate: IWindowManagerCompat = CompatProvider.getInstance()) : IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getInitialDisplayDensity(displayId: Int): Int {
        return delegate.getInitialDisplayDensity(displayId)
    }
}
