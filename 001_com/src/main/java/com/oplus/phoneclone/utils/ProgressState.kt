/*
 * Holds saved break-resume progress and answers whether a prepare-group item was already selected,
 * checking a different saved list depending on the group id.
 */
package com.oplus.phoneclone.utils

import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem

data class ProgressState(
    val breakResumeStartTime: Long,
    val imei: String?,
    val types: List<String>,
    val packages: List<String>,
    val transferAppDataPackages: List<String>,
    val isThirdAppDataAllow: Boolean
) {
    fun containsItem(group: IPrepareGroupItem, item: IItem): Boolean {
        // Groups 9 and 11 are matched against packages, group 10 against transferAppDataPackages
        return when (group.id.toInt()) {
            9, 11 -> packages.contains(item.packageName)
            10 -> transferAppDataPackages.contains(item.packageName)
            else -> types.contains(item.id)
        }
    }

    /**
     * The logged label reads PhoneCloneBreakResumeData, not ProgressState.
     */
    override fun toString(): String {
        return "PhoneCloneBreakResumeData(breakResumeStartTime=$breakResumeStartTime, imei=$imei, types=$types, packages=$packages," +
            " transferAppDataPackages=$transferAppDataPackages, isThirdAppDataAllow=$isThirdAppDataAllow)"
    }
}
