/*
 * Keeps a set of package names saved in the "disable_app_list" preferences file, with an in-memory
 * copy in disablePkgSet that is filled from preferences when the object is first used. Every
 * change to the set happens while holding the set's lock, and each change then writes a fresh copy
 * of the whole set back under KEY_DISABLE_PKG_NAME. uninstallDisablePackageIfNecessary works
 * through a snapshot of the set. For each package it either drops the record through
 * removeDisablePkgRecord or tries an uninstall and then drops the record. It returns whether the
 * set ended up empty.
 */
package com.oplus.phoneclone.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.WorkerThread

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.ixlalor.backuprestore.BackupRestoreApplication

import java.util.ArrayList

object AppDisableManager {

    const val TAG = "AppDisableManager"

    const val KEY_DISABLE_PKG_NAME = "disable_pkg_name"

    @JvmField
    val disablePkgSet: MutableSet<String> = loadAllDisablePkg()

    /**
     * Returns true only when pkg was new and both the set and the preferences were updated; a
     * null, a duplicate or an exception gives false.
     */
    fun addDisablePkgRecord(pkg: String?): Boolean {
        if (pkg == null) {
            return false
        }
        try {
            synchronized(disablePkgSet) {
                if (!disablePkgSet.contains(pkg)) {
                    disablePkgSet.add(pkg)
                    // Store a copy so the preferences never share the mutable set
                    getDisableAppPrefs().edit()
                        .putStringSet(KEY_DISABLE_PKG_NAME, disablePkgSet.toSet())
                        .apply()
                    LogUtils.i(TAG, "addDisablePkgRecord, pkg:$pkg")
                    return true
                }
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "recordDisablePkg exception: pkg$pkg, e:$e")
        }
        return false
    }

    fun loadAllDisablePkg(): MutableSet<String> {
        val set = mutableSetOf<String>()
        try {
            // The returned set must not be modified, so its entries are copied into a new set.
            val need = getDisableAppPrefs().getStringSet(KEY_DISABLE_PKG_NAME, emptySet())
            if (!need.isNullOrEmpty()) {
                set.addAll(need)
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "getAllDisablePkg e:$e")
        }
        LogUtils.i(TAG, "disable apps:$set")
        return set
    }

    /**
     * Returns the live set, not a copy; the lock only covers the return, so a caller that iterates
     * over or changes the set must synchronize on it too.
     */
    fun getDisablePkgSet(): MutableSet<String> {
        synchronized(disablePkgSet) {
            return disablePkgSet
        }
    }

    fun getDisableAppPrefs(): SharedPreferences {
        return BackupRestoreApplication.getAppContext().getSharedPreferences("disable_app_list", Context.MODE_PRIVATE)
    }

    fun removeDisablePkgRecord(pkg: String?) {
        if (pkg == null) {
            return
        }
        try {
            synchronized(disablePkgSet) {
                if (disablePkgSet.contains(pkg)) {
                    // The record is dropped only when isPackageInstalled reports true; otherwise
                    // it stays in both the set and the preferences.
                    if (!PackageManagerCompat.getInstance().isPackageInstalled(pkg)) {
                        LogUtils.w(TAG, "pkg is still disabled, do not remove it from sp. $pkg")
                        return
                    }
                    disablePkgSet.remove(pkg)
                    getDisableAppPrefs().edit()
                        .putStringSet(KEY_DISABLE_PKG_NAME, disablePkgSet.toSet())
                        .apply()
                    LogUtils.i(TAG, "removeDisablePkgRecord, pkg:$pkg")
                }
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "removeDisablePkgHistory exception: pkg$pkg, e:$e")
        }
    }

    @WorkerThread
    fun uninstallDisablePackageIfNecessary(): Boolean {
        val cloneList = ArrayList<String>()
        // A snapshot is taken under the lock so the loop can call methods that change the set
        // without iterating over it at the same time.
        synchronized(disablePkgSet) {
            cloneList.addAll(disablePkgSet.toMutableList())
        }
        if (cloneList.isEmpty()) {
            LogUtils.d(TAG, "uninstallDisablePackageIfNecessary, no disable pkg")
            return true
        }
        LogUtils.i(TAG, "uninstallDisablePackageIfNecessary, exist disable pkg:$cloneList")
        cloneList.forEach {
            if (PackageManagerCompat.getInstance().isPackageInstalled(it)) {
                removeDisablePkgRecord(it)
            } else {
                if (ApkInstallerCompat.getInstance().uninstallPackage(it)) {
                    LogUtils.i(TAG, "uninstall pkg success:$it")
                    dropUninstalledPkgRecord(it)
                } else {
                    LogUtils.w(TAG, "uninstall pkg fail:$it")
                }
            }
        }
        // Example: with two records where one uninstall fails, that record stays in the set and
        // false is returned.
        val allUninstall = getDisablePkgSet().isEmpty()
        if (!allUninstall) {
            LogUtils.w(TAG, "uninstallDisablePackageIfNecessary, not all disable package uninstalled. ")
        }
        return allUninstall
    }

    /**
     * Unlike removeDisablePkgRecord, this removes the record without checking the install state;
     * it is called only after a successful uninstall.
     */
    private fun dropUninstalledPkgRecord(pkg: String) {
        try {
            synchronized(disablePkgSet) {
                if (disablePkgSet.remove(pkg)) {
                    getDisableAppPrefs().edit()
                        .putStringSet(KEY_DISABLE_PKG_NAME, disablePkgSet.toSet())
                        .apply()
                    LogUtils.i(TAG, "removeDisablePkgRecord, pkg:$pkg")
                }
            }
        } catch (e: Exception) {
            LogUtils.w(TAG, "removeDisablePkgHistory exception: pkg$pkg, e:$e")
        }
    }
}
