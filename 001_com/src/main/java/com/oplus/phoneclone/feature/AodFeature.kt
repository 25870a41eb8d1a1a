package com.oplus.phoneclone.feature

/**
 * Transfer of the always-on display settings; its value is the feature version each phone
 * supports.
 */
object AodFeature
