package com.oplus.foundation.utils

import androidx.navigation.NavController
import com.oplus.backuprestore.common.utils.LogUtils

private const val TAG = "NavigationUtils"

/**
 * Navigates by [resId] (an action of the current page or a page of the graph); an id that does
 * not lead anywhere from the current page, e.g. a second tap after the page changed, is ignored.
 */
fun NavController.safeNavigate(resId: Int) {
    // Only the IllegalArgumentException from an id the current destination cannot reach is logged
    // and dropped; any other exception still propagates.
    try {
        navigate(resId)
    } catch (e: IllegalArgumentException) {
        LogUtils.w(TAG, "safeNavigate $resId from ${currentDestination?.id}: ${e.message}")
    }
}
