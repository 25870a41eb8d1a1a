package com.oplus.backuprestore.common.utils

import android.content.res.Configuration
import android.os.Bundle

/**
 * Follow-hand (flexible floating) windows of the vendor OS; implemented in the compat layer
 * (FollowHandUtils) and reached through [FollowHandCompat].
 */
interface IFollowHandCompat {

    /** Launch options that open an activity as a flexible window. */
    fun createActivityOptionsBundle(): Bundle

    /** Whether a flexible window suits the current [configuration]. */
    fun isFlexibleSuitable(configuration: Configuration): Boolean
}
