/*
 * Gives callers a new AppDataServiceCompatVO, as the app data service, on every create call.
 */
package appdata

import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompatVO
import com.oplus.backuprestore.compat.exsystemservice.appdata.IAppDataServiceCompat

/**
 * Creates the app data service implementation.
 */
object AppDataServiceFactory {

    @JvmStatic
    fun create(): IAppDataServiceCompat = AppDataServiceCompatVO()
}
