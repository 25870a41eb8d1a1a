/*
 * Chooses, on first use, between the 11.3 implementation and an empty one, then forwards
 * stage-protect additions and removals to it.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.compat.os.OSVersionCompat

open class WhiteListManagerOSCompat : WhiteListManagerCompat() {

    @Volatile
    private var delegate: WhiteListManagerOSCompat? = null

    /**
     * There is no Q branch here. Every version other than 11.3 gets the empty implementation.
     */
    private fun resolveDelegate(): WhiteListManagerOSCompat? {
        if (this.delegate == null) {
            this.delegate = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                WhiteListManagerOSCompatV113()
            } else {
                WhiteListManagerOSCompatVL()
            }
        }
        return this.delegate
    }

    override fun addStageProtectInfo(pkgName: String, time: Long) {
        this.resolveDelegate()?.addStageProtectInfo(pkgName, time)
    }

    override fun removeStageProtectInfo(pkgName: String) {
        this.resolveDelegate()?.removeStageProtectInfo(pkgName)
    }
}
