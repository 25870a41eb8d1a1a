package com.oplus.phoneclone.feature

/**
 * Automatic lock setting of the code book when apps are installed, which both phones must offer
 * with the same value.
 */
object CodeBookFeature
