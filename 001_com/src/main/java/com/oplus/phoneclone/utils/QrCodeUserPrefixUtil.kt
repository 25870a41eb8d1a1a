/*
 * Marks QR code text produced by the system user with a leading marker line and strips it again.
 * addSystemUserPrefix prepends SYSTEM_USER_PREFIX only when running as the system user.
 * checkPrefixMode tests whether text has the marker. stripSystemUserPrefix, also only for the
 * system user, drops everything up to and including the first CRLF.
 */
package com.oplus.phoneclone.utils

import com.oplus.backuprestore.compat.os.UserHandleCompat

object QrCodeUserPrefixUtil {

    private const val SYSTEM_USER_PREFIX = "ClonerSystemUser\r\n"

    private const val LINE_BREAK = "\r\n"

    const val MODE_WITH_PREFIX: Int = 1

    const val MODE_WITHOUT_PREFIX: Int = 2

    /**
     * 在当前用户是系统用户时，向二维码中添加系统用户前缀
     *
     * @param qrcodeString 原始二维码
     * @return 添加标记之后的二维码
     */
    @JvmStatic
    fun addSystemUserPrefix(qrcodeString: String): String {
        // Empty text, or any non-system user, gets the text back unchanged.
        if (qrcodeString.isEmpty() || !UserHandleCompat.isSystemUser()) {
            return qrcodeString
        }
        // 二维码非空时添加系统用户前缀
        return SYSTEM_USER_PREFIX + qrcodeString
    }

    /**
     * 根据前缀模式检查二维码内容是否符合要求。
     *
     * @param qrcodeResult 待检查的二维码原文。
     * @param type 检查模式，取值为 MODE_WITH_PREFIX 或 MODE_WITHOUT_PREFIX。
     * @return true 表示二维码满足指定模式，false 表示不满足或参数无效。
     */
    @JvmStatic
    fun checkPrefixMode(
        qrcodeResult: String,
        type: Int,
    ): Boolean {
        return when (type) {
            MODE_WITH_PREFIX -> qrcodeResult.startsWith(SYSTEM_USER_PREFIX)
            // Any type other than the two mode constants returns false.
            MODE_WITHOUT_PREFIX -> !qrcodeResult.startsWith(SYSTEM_USER_PREFIX)
            else -> false
        }
    }

    /**
     * 如果当前用户是系统用户，从二维码中删除系统用户前缀
     *
     * @param qrcodeResult 二维码原返回值
     * @return 移除标记之后的二维码
     */
    @JvmStatic
    fun stripSystemUserPrefix(qrcodeResult: String): String {
        if (!UserHandleCompat.isSystemUser()) {
            return qrcodeResult
        }
        // The cut is made after the first CRLF whatever precedes it; for example,
        // "ClonerSystemUser\r\nABC" becomes "ABC".
        val lineBreakIndex = qrcodeResult.indexOf(LINE_BREAK)
        // If the CRLF is the last thing in the text, nothing would remain, so the text is returned
        // whole.
        if (lineBreakIndex != -1 && lineBreakIndex + LINE_BREAK.length < qrcodeResult.length) {
            return qrcodeResult.substring(lineBreakIndex + LINE_BREAK.length)
        }
        return qrcodeResult
    }
}
