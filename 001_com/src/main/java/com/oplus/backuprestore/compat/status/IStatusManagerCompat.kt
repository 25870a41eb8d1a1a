/*
 * Declares how the changeover status and the Wi-Fi switch mode are written, and how the switch
 * state is read back.
 */
package com.oplus.backuprestore.compat.status

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IStatusManagerCompat : ReflectClassNameInstance {
    fun setStatus(status: String)

    fun setSwitchMode(mode: Int)

    fun getSwitchState(context: Context): Int
}
