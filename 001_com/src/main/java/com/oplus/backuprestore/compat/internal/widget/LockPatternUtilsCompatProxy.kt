/*
 * Marked @Keep so code shrinking keeps it for creation by class name; it forwards to the factory's
 * implementation.
 */
package com.oplus.backuprestore.compat.internal.widget

import androidx.annotation.Keep

@Keep
class LockPatternUtilsCompatProxy(private val compat: ILockPatternUtilsCompat = LockPatternUtilsCompatFactory.create())  : ILockPatternUtilsCompat by compat{

}
