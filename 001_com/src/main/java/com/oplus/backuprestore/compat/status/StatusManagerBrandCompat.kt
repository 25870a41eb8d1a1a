/*
 * Writes the given status string to the Secure settings key changeover_status, but only when
 * isOsVersion11_3() holds. On other versions, setStatus returns without writing anything.
 */
package com.oplus.backuprestore.compat.status

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.provider.SettingsCompat

/**
 *Description StatusManagerBrandCompat 状态管理类
 */
class StatusManagerBrandCompat : StatusManagerCompat() {

    override fun setStatus(status: String) {
        if ( !OSVersionCompat.getInstance().isOsVersion11_3() ) {
            return
        }
        SettingsCompat.getInstance().setValue(
            SettingsCompat.TableType.Secure,
            SettingsCompat.FieldType.String,
            "changeover_status",
            status
        )
    }
}
