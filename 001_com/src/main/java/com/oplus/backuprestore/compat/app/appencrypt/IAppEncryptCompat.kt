package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * The apps the user locked (encrypted), hid or cloned, which a transfer has to treat apart.
 */
interface IAppEncryptCompat : ReflectClassNameInstance {

    /**
     * False where the system has no app locking; AppEncryptCompatVL then keeps every list null.
     */
    fun isEncryptSupported(): Boolean

    /** Reads the lists again, in the background. */
    fun refreshAppLists(context: Context)

    /**
     * Package names, or null when not known.
     */
    fun getEncryptedApps(): List<String>?

    /** The hidden apps of user [userId], keyed by that id; null when there are none. */
    fun getHidePackagesByUserId(context: Context, userId: String): HashMap<String, List<String>>?

    fun getHiddenApps(): List<String>?

    /** The hidden apps of the current user, or of the clone user when [isClone]. */
    fun getHidePackages(context: Context, isClone: Boolean): List<String>?

    fun getCloneApps(): List<String>?
}
