/*
 * Exposes a single CodeBookCompat that forwards every ICodeBookCompat member to a proxy built by
 * class name through ReflectClassNameInstance. The holder object creates the proxy and the wrapper
 * together on its first access, which getInstance triggers.
 */
package com.oplus.backuprestore.compat.codebook

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class CodeBookCompat(private val proxy: ICodeBookCompat) : ICodeBookCompat by proxy {

    companion object {
        const val PUBLIC_KEY_URI = "content://com.oplus.codebook.br/publickey"
        const val PUBLIC_KEY_NAME = "codebook_public_key"
        const val DELETE_TEMP_ACTION = "oplus.action.CODEBOOK_BR_DELETE_TEMP_ACTION"
        const val VERIFY_BR_ACTION = "oplus.action.CODEBOOK_VERIFY_BR"
        const val SUPPORT_QUICK_START_KEY = "support_quick_start"

        @JvmStatic
        fun getInstance(): CodeBookCompat = CodeBookCompatHolder.instance
    }

    object CodeBookCompatHolder {
        /**
         * The cast throws while the holder initializes if the created object is not an
         * ICodeBookCompat.
         */
        val proxyInstance: ICodeBookCompat = ReflectClassNameInstance
            .newInstance("com.oplus.backuprestore.compat.codebook.CodeBookCompatProxy") as ICodeBookCompat

        val instance: CodeBookCompat = CodeBookCompat(proxyInstance)
    }
}
