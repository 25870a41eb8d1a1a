/*
 * Singleton that delegates every IAppFilter call to one implementation, built reflectively from
 * this package name plus PROXY_CLASS_NAME when instance is first read.
 */
package com.oplus.backuprestore.compat.filter

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class AppFilter(private val proxy: IAppFilter) : IAppFilter by proxy {

    companion object {
        @JvmStatic
        val instance: AppFilter
            get() = InstanceHolder.sInstance
    }

    private object InstanceHolder {
        val proxy =
            ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.filter.${IAppFilter.PROXY_CLASS_NAME}"
            ) as IAppFilter
        val sInstance =
            AppFilter(proxy)
    }
}
