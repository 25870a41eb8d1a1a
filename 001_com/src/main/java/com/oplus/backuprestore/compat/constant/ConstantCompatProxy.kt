/*
 * Provides the default IConstantCompat. Most members return fixed constants from ConstantCompat or
 * from this class's companion, and the predicates compare an incoming action, name or tag against
 * those constants. A few getters choose their value from the device and OS on every read. The
 * privacy statement and file manager actions ask DeviceUtilCompat and OSVersionCompat, and the
 * permission list depends on DeviceUtils.isScopedStorage.
 */
package com.oplus.backuprestore.compat.constant

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class ConstantCompatProxy : IConstantCompat {

    override val completePageActivity: String
        get() = "com.oplus.bootreg.CompletePage"

    /**
     * When the key is missing the result is false, so a bundle without isOplusOSSupport counts as
     * unsupported.
     */
    override fun isOplusOsSupported(bundle: Bundle): Boolean =
        bundle.getBoolean(ConstantCompat.IS_OPLUS_OS_SUPPORT_KEY, false)

    /**
     * The order of the branches matters. A OnePlus device gets Intent.ACTION_VIEW even if it also
     * reports OplusOS. Otherwise OplusOS gets the statement page name, and every other device gets
     * PRIVACY_STATEMENT_ACTION. The value is re-evaluated on each read.
     */
    override val privacyStatementAction: String
        get() = when {
            DeviceUtilCompat.isOnePlus -> Intent.ACTION_VIEW
            OSVersionCompat.getInstance().isOplusOs() -> ConstantCompat.STATEMENT_PAGE_ACTIVITY
            else -> PRIVACY_STATEMENT_ACTION
        }

    override val fileManagerAction: String
        get() = if (OSVersionCompat.getInstance().isOplusOs()) {
            ConstantCompat.OPEN_FILEMANAGER_ACTION
        } else {
            BROWSER_DIR_ACTION
        }

    override val thermalLevelChangeAction: String
        get() = ConstantCompat.THERMAL_LEVEL_CHANGE_ACTION

    override val processFlagProviderAuthority: String
        get() = ConstantCompat.PROCESS_FLAG_PROVIDER_AUTHORITY

    override val romUpdateListUri: String
        get() = ConstantCompat.ROM_UPDATE_LIST_URI

    override val gestureFeatureName: String
        get() = ConstantCompat.GESTURE_FOLDER_NAME

    /**
     * The match ignores case, so a folder named oplusgesture also counts.
     */
    override fun isGestureFolder(folderName: String): Boolean =
        ConstantCompat.GESTURE_FOLDER_NAME.equals(folderName, true)

    /**
     * Plain equality, so a null action gives false. The two other action checks below work the
     * same way.
     */
    override fun isSuiPanelEnableAction(action: String?): Boolean =
        ConstantCompat.SUI_PANEL_ENABLE_ACTION == action

    override fun isActivateStatisticsAction(action: String?): Boolean =
        ConstantCompat.ACTIVATE_STATISTICS_ACTION == action

    /**
     * The match ignores case, so OPLUSOS also counts.
     */
    override fun isOplusOsTag(tagName: String): Boolean =
        ConstantCompat.OPLUS_OS_TAG.equals(tagName, true)

    /**
     * Builds a new array on each read. It holds eight entries when DeviceUtils.isScopedStorage
     * returns true, and ten when it returns false, with the two storage permissions added at the
     * end.
     */
    override val requiredPermissions: Array<String>
        get() = buildList {
            add(Manifest.permission.READ_CONTACTS)
            add(Manifest.permission.WRITE_CONTACTS)
            add(Manifest.permission.READ_SMS)
            add("android.permission.WRITE_SMS")
            add(Manifest.permission.READ_CALENDAR)
            add(Manifest.permission.WRITE_CALENDAR)
            add(Manifest.permission.READ_CALL_LOG)
            add(Manifest.permission.WRITE_CALL_LOG)
            if (!DeviceUtils.isScopedStorage()) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

    override fun isNavGesturesGuideFinishedAction(action: String?): Boolean =
        ConstantCompat.NAV_GESTURES_GUIDE_FINISHED_ACTION == action

    override val galleryPackage: String
        get() = GALLERY_PACKAGE

    override val phoneCloneAction: String
        get() = PHONE_CLONE_ACTION

    /**
     * A single mutable map is created with the proxy and shared by every reader. No code here adds
     * entries to it.
     */
    override val featureMap: HashMap<String, Array<String>> = HashMap()

    override val marketPackage: String
        get() = ConstantCompat.HEYTAP_MARKET_PACKAGE

    override val restoreProfileDir: String
        get() = ConstantCompat.RESTORE_PROFILE_DIR

    override val osVersionStrKey: String
        get() = ConstantCompat.OS_VERSION_STR_KEY

    override val osVersionIntKey: String
        get() = ConstantCompat.OS_VERSION_INT_KEY

    override fun isLegacyDevice(): Boolean = false

    companion object {
        const val PRIVACY_STATEMENT_ACTION =
            "com.oplus.backuprestore.intent.action.privacy.statement"
        const val GALLERY_PACKAGE = "com.ixlalor.gallery"
        const val PHONE_CLONE_ACTION =
            "com.oplusos.intent.action.phone_clone.start_new_phone"
        const val BROWSER_DIR_ACTION =
            "oneplus.intent.action.ONEPLUS_BROWSER_DIR"
    }
}
