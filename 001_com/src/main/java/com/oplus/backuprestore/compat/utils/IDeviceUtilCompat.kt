package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * What the app needs to know about the device it runs on: its OS and brand, whether it takes the
 * flow for phones of other makers, and its screen and region.
 */
interface IDeviceUtilCompat : ReflectClassNameInstance {
    val isCompatDisabled: Boolean

    /** The flow for a phone that is not of the vendor's OS. */
    val isNewDeviceFlow: Boolean

    val isCustomRom: Boolean

    fun isFollowHandAllowed(foldDeviceOnly: Boolean): Boolean

    val isSupportedBrand: Boolean

    val vendorName: String

    val isLowMemory: Boolean

    /**
     * The only nullable value here, so callers must handle a missing device name.
     */
    val deviceNameValue: String?

    val isSupportedOsVersion: Boolean

    val isMultiAppMaxOpenNumberLimited: Boolean

    val isTabletSupported: Boolean

    val isFoldDevice: Boolean

    val regionMark: String

    val deviceModelTag: String

    val isResolutionSwitchSupported: Boolean

    val isGestureNavigation: Boolean

    val isOplusOs: Boolean

    val isFoldFeatureEnabled: Boolean
}
