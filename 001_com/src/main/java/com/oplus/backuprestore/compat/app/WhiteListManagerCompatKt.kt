/*
 * Chooses the whitelist implementation with a single OS check: WhiteListManagerCompatV113 only
 * when isOsVersion11_3() is true, otherwise the no-op WhiteListManagerCompatVL.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 按系统版本创建对应的 IWhiteListManagerCompat 实现。
 *
 * - isOsVersion113OrLater() 为 true：WhiteListManagerCompatV113（OplusWhiteListManager）
 * - 其他：WhiteListManagerCompatVL（空操作）
 *
 * @see IWhiteListManagerCompat
 */
fun createWhiteListManagerCompat(): IWhiteListManagerCompat {
    return if (OSVersionCompat.getInstance().isOsVersion11_3()) {
        WhiteListManagerCompatV113()
    } else {
        WhiteListManagerCompatVL()
    }
}
