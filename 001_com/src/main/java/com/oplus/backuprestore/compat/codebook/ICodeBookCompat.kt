/*
 * Declares what CodeBookCompat delegates and CodeBookCompatProxy implements. As a
 * ReflectClassNameInstance, it is the type the holder builds by class name.
 */
package com.oplus.backuprestore.compat.codebook

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface ICodeBookCompat : ReflectClassNameInstance {

    val publicKey: String
    val deleteTempAction: String
    val verifyBrAction: String

    fun destroy()

    fun handleBundle(bundle: Bundle)

    fun isQuickStartSupported(): Boolean
    val statusMessage: String
    fun setPublicKey(publicKey: String?)
    fun queryPublicKey(uri: String?): String
    fun isCodeBookEnabled(): Boolean
}
