package factory

import com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatV113
import com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatVL
import com.oplus.backuprestore.compat.app.appencrypt.IAppEncryptCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the app lock implementation: the vendor OS's access control, or none.
 */
object AppEncryptCompatFactory {

    /**
     * isOsVersion11_3 alone decides: when true, AppEncryptCompatV113 is used; otherwise
     * AppEncryptCompatVL.
     */
    @JvmStatic
    fun create(): IAppEncryptCompat =
        if (OSVersionCompat.getInstance().isOsVersion11_3()) AppEncryptCompatV113() else AppEncryptCompatVL()
}
