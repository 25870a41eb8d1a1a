/*
 * Reports no package as plugin-capable, yet still builds the two service intents a caller can use
 * to reach a backup-restore plugin service.
 */
package com.oplus.backuprestore.compat.brplugin

import android.content.Intent
import android.text.TextUtils

open class BRPluginBrandCompat : BRPluginCompat() {
    companion object {
        private const val TAG = "BRPluginBrandCompat"
    }

    override fun isPluginSupported(pkgName: String): Boolean {
        return false
    }

    override fun getServiceIntents(pkgName: String?): Array<Intent> {
        val osBrIntent = Intent("com.oplus.br.service")
        val heytapBrIntent = Intent("com.heytap.br.service")
        // With a null or empty pkgName both intents stay implicit and are not tied to any one
        // package.
        if (!TextUtils.isEmpty(pkgName)) {
            osBrIntent.setPackage(pkgName)
            heytapBrIntent.setPackage(pkgName)
        }
        return arrayOf(osBrIntent, heytapBrIntent)
    }
}
