/*
 * Public entry point for app-encryption queries. Every call on the singleton is passed straight to
 * a proxy that is created by reflection from a class name, so this class needs only the
 * IAppEncryptCompat interface at compile time. The private holder object is initialized on the
 * first getInstance call. It builds the proxy first and then wraps it, and later calls reuse the
 * same wrapper.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 应用加密兼容层入口。
 *
 * 所有接口方法均委托给 proxy 执行。
 * [getInstance] 返回的单例以 ReflectClassNameInstance 按类名
 * "com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatProxy" 反射创建的实例作为 proxy。
 *
 * @param proxy 实际执行接口方法的实现
 *
 * @see IAppEncryptCompat
 * @see AppEncryptCompatProxy
 */
class AppEncryptCompat(private val proxy: IAppEncryptCompat) : IAppEncryptCompat {

    override fun isEncryptSupported(): Boolean = proxy.isEncryptSupported()

    override fun refreshAppLists(context: Context) {
        proxy.refreshAppLists(context)
    }

    override fun getEncryptedApps(): List<String>? = proxy.getEncryptedApps()

    override fun getHidePackagesByUserId(context: Context, userId: String): HashMap<String, List<String>>? =
        proxy.getHidePackagesByUserId(context, userId)

    override fun getHiddenApps(): List<String>? = proxy.getHiddenApps()

    override fun getHidePackages(context: Context, isClone: Boolean): List<String>? =
        proxy.getHidePackages(context, isClone)

    override fun getCloneApps(): List<String>? = proxy.getCloneApps()

    companion object {
        /** 单例：反射创建 [AppEncryptCompatProxy]，再包装为 [AppEncryptCompat]。 */
        @JvmStatic
        fun getInstance(): AppEncryptCompat = SingletonHolder.compat
    }

    /**
     * 单例持有类，首次访问时由类加载完成初始化，无需同步。
     */
    private object SingletonHolder {
        /**
         * The cast throws if newInstance does not yield an IAppEncryptCompat, and the first
         * getInstance call then fails during holder initialization.
         */
        val proxy: IAppEncryptCompat =
            ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatProxy"
            ) as IAppEncryptCompat

        val compat: AppEncryptCompat = AppEncryptCompat(proxy)
    }
}
