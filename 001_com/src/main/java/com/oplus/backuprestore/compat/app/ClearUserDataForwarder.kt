/*
 * Adapts a nullable ClearUserDataCallback to an IPackageDataObserver binder stub, passing package
 * name and result straight through; a null callback drops them.
 */
package com.oplus.backuprestore.compat.app

import android.content.pm.IPackageDataObserver
import callback.ClearUserDataCallback

class ClearUserDataForwarder(private val callback: ClearUserDataCallback?) : IPackageDataObserver.Stub() {

    override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {
        callback?.onRemoveCompleted(packageName, succeeded)
    }

}
