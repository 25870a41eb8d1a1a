/*
 * Contract for turning NFC on or off and reporting whether it succeeded.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface INfcAdapterCompat : ReflectClassNameInstance {
    fun setNfcEnabled(enable: Boolean): Boolean
}
