/*
 * Chooses the IUserHandleCompat implementation by testing conditions in order, so the first true
 * one wins: isOsVersionUOrLater, then isOsVersion11_3, then DeviceUtils.isAtLeastM, with
 * UserHandleCompatVL as the fallback.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.DeviceUtils

internal object UserHandleCompatFactory {

    fun create(): IUserHandleCompat {
        val osVersionCompat = OSVersionCompat.getInstance()
        return when {
            osVersionCompat.isOsVersionUOrLater() -> UserHandleCompatVU()
            osVersionCompat.isOsVersion11_3() -> UserHandleCompatV113()
            DeviceUtils.isAtLeastM() -> UserHandleCompatVM()
            else -> UserHandleCompatVL()
        }
    }
}
