/*
 * Empty implementation used on every version other than 11.3; both calls are ignored.
 */
package com.oplus.backuprestore.compat.app

class WhiteListManagerOSCompatVL : WhiteListManagerOSCompat() {
    override fun removeStageProtectInfo(pkgName: String) {
    }

    override fun addStageProtectInfo(pkgName: String, time: Long) {
    }
}
