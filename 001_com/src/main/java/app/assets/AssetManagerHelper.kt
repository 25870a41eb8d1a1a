/*
 * Keeps one shared helper per process that delegates asset work to a compat object built by
 * reflection. getInstance returns the single instance, and its compat is created on first access.
 * addArchive and getAssets both pass straight through to that compat.
 */
package app.assets

import android.content.res.AssetManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.content.res.IAssetManagerCompat

class AssetManagerHelper private constructor() {
val compat: IAssetManagerCompat by lazy {
    createCompat()
}

private fun createCompat(): IAssetManagerCompat {
    return ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.content.res.AssetManagerCompatProxy") as IAssetManagerCompat
}

@Throws(LocalUnSupportedApiVersionException::class)
fun addArchive(assetManager: AssetManager?, archiveFilePath: String) {
    compat.addAssetPath2(assetManager, archiveFilePath)
}

fun getAssets(): AssetManager? {
    return compat.getAssetManager()
}

companion object {
    @JvmStatic
    fun getInstance(): AssetManagerHelper {
        return SingletonHolder.instance
    }

    /**
     * The holder object is initialized only when first touched, so the helper is created once and
     * on demand.
     */
    object SingletonHolder {
        val instance = AssetManagerHelper()
    }
}
}
