package com.oplus.phoneclone.feature

/**
 * Transfer of the privacy-protected data (hidden and encrypted items), which both phones must
 * offer.
 */
object PrivacyDataFeature
