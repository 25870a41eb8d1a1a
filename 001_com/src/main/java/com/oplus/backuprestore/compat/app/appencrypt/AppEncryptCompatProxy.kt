/*
 * Class that AppEncryptCompat creates by name. It forwards every IAppEncryptCompat call unchanged
 * to an inner implementation. The default argument is evaluated at each construction without an
 * argument, so every such proxy holds its own AppEncryptCompatFactory.create() result.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import factory.AppEncryptCompatFactory

/**
 * 应用加密兼容层 Proxy，将所有接口方法委托给 compat。
 *
 * @param compat 实际执行逻辑的实现，默认由 [AppEncryptCompatFactory.create] 创建
 */
class AppEncryptCompatProxy(
    private val compat: IAppEncryptCompat = AppEncryptCompatFactory.create()
) : IAppEncryptCompat {

    override fun isEncryptSupported(): Boolean = compat.isEncryptSupported()

    override fun refreshAppLists(context: Context) {
        compat.refreshAppLists(context)
    }

    override fun getEncryptedApps(): List<String>? = compat.getEncryptedApps()

    override fun getHidePackagesByUserId(context: Context, userId: String): HashMap<String, List<String>>? =
        compat.getHidePackagesByUserId(context, userId)

    override fun getHiddenApps(): List<String>? = compat.getHiddenApps()

    override fun getHidePackages(context: Context, isClone: Boolean): List<String>? =
        compat.getHidePackages(context, isClone)

    override fun getCloneApps(): List<String>? = compat.getCloneApps()
}
