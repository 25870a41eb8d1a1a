/*
 * Supplies the brand-specific intent actions, package names, provider URIs, paths and bundle keys
 * used across backup and restore. Almost every member returns a fixed constant or compares its
 * argument with one. Only the file-manager action depends on the running OS, checked on each call
 * through OSVersionCompat, and only the cache holds state.
 */
package com.oplus.backuprestore.compat.constant

import android.Manifest
import android.os.Bundle
import com.oplus.backuprestore.compat.os.OSVersionCompat

class ConstantBrandCompat : ConstantCompat() {

    companion object {
        private const val OPLUS_OS_OPEN_FILEMANAGER_ACTION = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
        private const val OPLUS_OS_BROWSER_ACTION = "oneplus.intent.action.ONEPLUS_BROWSER_DIR"
        private const val OPLUS_OS_ACTIVATE_STATISTICS_ACTION = "oplus.intent.action.ACTIVATE_STATISTICS"
        private const val OPLUS_OS_VERIFY_BR_ACTION = "oplus.action.CODEBOOK_VERIFY_BR"
        private const val OPLUS_OS_PRIVACY_STATEMENT_ACTION = "com.oplus.backuprestore.intent.action.privacy.statement"
        private const val OPLUS_OS_SUPPORT_MODEL_KEY = "isOplusOSSupport"
    }
    
    override fun getCompletePage(): String {
        return "com.oplus.bootreg.CompletePage"
    }

    override fun getOsVersionStrKey(): String {
        return "OSVersionStr"
    }

    override fun getOsVersionIntKey(): String {
        return "OSVersionInt"
    }

    override fun isGestureFolder(folderName: String): Boolean {
        // The comparison ignores case, so a folder named oplusgesture also matches the name from
        // getGestureFolderName.
        return "OplusGesture".equals(folderName, true)
    }

    override fun getGestureFolderName(): String {
        return "OplusGesture"
    }

    override fun resolveModelName(modelName: String, brandName: String): String {
        // brandName is not consulted. The model name comes back unchanged.
        return modelName
    }

    override fun getFileManagerAction(): String {
        // Checked on every call and never cached, so the result follows whatever OSVersionCompat
        // reports at that moment.
        return if (OSVersionCompat.getInstance().isOplusOs()) {
            OPLUS_OS_OPEN_FILEMANAGER_ACTION
        } else {
            OPLUS_OS_BROWSER_ACTION
        }
    }

    override fun isStatisticsAction(action: String?): Boolean {
        // A null action never equals the constant, so it yields false.
        return OPLUS_OS_ACTIVATE_STATISTICS_ACTION == action
    }

    override fun getVerifyAction(): String {
        return OPLUS_OS_VERIFY_BR_ACTION
    }

    override fun getPrivacyStatementAction(): String {
        return OPLUS_OS_PRIVACY_STATEMENT_ACTION
    }

    override fun isOplusOsSupported(bundle: Bundle): Boolean {
        // A bundle that lacks the key counts as unsupported.
        return bundle.getBoolean(OPLUS_OS_SUPPORT_MODEL_KEY, false)
    }

    override fun isOplusOsTag(tagName: String): Boolean {
        return "oplusos".equals(tagName, true)
    }

    override fun getPhoneCloneAction(): String {
        return "com.oplusos.intent.action.phone_clone.start_new_phone"
    }

    override fun isSuiPanelEnabled(action: String?): Boolean {
        return "oplus.intent.action.SUI_PANEL_ENABLE" == action
    }

    override fun isNavGesturesFinished(action: String?): Boolean {
        return "com.android.launcher.action.NAV_GESTURES_GUIDE_FINISHED" == action
    }

    override fun getRestoreProfilePath(): String {
        return "/data/oplus/profiles/restore/"
    }

    override fun getProcessFlagProvider(): String {
        return "com.oplus.cloud.processflagprovider"
    }

    override fun getStoragePermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_SMS,
            "android.permission.WRITE_SMS",
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
        )
    }

    override fun getGalleryPackage(): String {
        return "com.ixlalor.gallery"
    }

    override fun getMarketPackage(): String {
        return "com.heytap.market"
    }

    override fun getRomUpdateUri(): String {
        return "content://com.oplus.romupdate.provider.db/update_list"
    }

    /**
     * One map per instance, created with the object and never cleared in this class.
     */
    private val cache = HashMap<String, Array<String>>()

    /**
     * Returns the live map rather than a copy, so entries one caller adds stay visible to every
     * later caller of this instance.
     */
    override fun getCache(): HashMap<String, Array<String>> {
        return cache
    }
}
