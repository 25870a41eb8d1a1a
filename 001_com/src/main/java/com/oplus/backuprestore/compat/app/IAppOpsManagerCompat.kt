package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Sets an app op's mode for an app.
 */
interface IAppOpsManagerCompat : ReflectClassNameInstance {

    /**
     * Sets [op] of [pkgName] running as [uid] to [mode]; nothing is changed unless
     * [isDefaultOpen], which the new-device flow turns off.
     */
    fun setAppOpsMode(isDefaultOpen: Boolean, uid: Int, op: Int, pkgName: String, mode: Int)
}
