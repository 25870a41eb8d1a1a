/*
 * Declares the platform-dependent values that ConstantCompat delegates to its proxy: action and
 * package names, URIs, keys and the permission list. It also declares predicates that test an
 * action, folder name, tag or Bundle against those values. As a ReflectClassNameInstance, it is
 * the type the holder builds by class name.
 */
package com.oplus.backuprestore.compat.constant

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IConstantCompat: ReflectClassNameInstance {

    val completePageActivity: String

    val restoreProfileDir: String

    fun isActivateStatisticsAction(action: String?): Boolean

    val requiredPermissions: Array<String>

    fun isOplusOsSupported(bundle: Bundle): Boolean

    val privacyStatementAction: String

    val fileManagerAction: String

    val thermalLevelChangeAction: String

    val processFlagProviderAuthority: String

    fun isSuiPanelEnableAction(action: String?): Boolean

    val gestureFeatureName: String

    fun isGestureFolder(name: String): Boolean

    val romUpdateListUri: String

    fun isOplusOsTag(tagName: String): Boolean

    /**
     * Typed as a mutable HashMap, so any caller can change the one shared map in place.
     */
    val featureMap: HashMap<String, Array<String>>

    val osVersionIntKey: String

    val phoneCloneAction: String

    fun isLegacyDevice(): Boolean

    val osVersionStrKey: String

    fun isNavGesturesGuideFinishedAction(action: String?): Boolean

    val galleryPackage: String

    val marketPackage: String
}
