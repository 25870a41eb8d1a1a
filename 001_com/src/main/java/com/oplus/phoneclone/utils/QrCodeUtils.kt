package com.oplus.phoneclone.utils

/**
 * Final form of the QR content: the system-user marker goes in front when this phone's current
 * user is the system user (see [QrCodeUserPrefixUtil]), so the old phone can check it.
 */
object QrCodeUtils {

    /**
     * Use the result, not [content], for the QR code, or the marker is missing.
     */
    @JvmStatic
    fun encode(content: String): String = QrCodeUserPrefixUtil.addSystemUserPrefix(content)
}
