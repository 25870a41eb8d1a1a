package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context

/**
 * Systems without app locking or hiding: no app is locked, hidden or cloned. Subclasses fill the
 * lists.
 */
open class AppEncryptCompatVL : IAppEncryptCompat {

    /**
     * Volatile so lists swapped in by a background refresh are seen on other threads. The lists
     * are replaced whole, never changed in place.
     */
    @Volatile
    protected var encryptedList: List<String>? = null

    @Volatile
    protected var cloneList: List<String>? = null

    @Volatile
    protected var hiddenList: List<String>? = null

    /** The clone and hidden apps together. */
    @Volatile
    protected var allList: List<String>? = null

    /**
     * False here, so the lists stay null.
     */
    override fun isEncryptSupported(): Boolean = false

    override fun refreshAppLists(context: Context) {
    }

    /**
     * Null until a subclass fills it, which is not the same as an empty list.
     */
    override fun getEncryptedApps(): List<String>? = encryptedList

    /**
     * Null: no hidden apps are known here.
     */
    override fun getHidePackagesByUserId(context: Context, userId: String): HashMap<String, List<String>>? = null

    override fun getHiddenApps(): List<String>? = hiddenList

    override fun getHidePackages(context: Context, isClone: Boolean): List<String>? = null

    override fun getCloneApps(): List<String>? = cloneList
}
