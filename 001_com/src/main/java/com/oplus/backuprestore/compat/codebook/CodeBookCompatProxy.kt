/*
 * Acts as an ICodeBookCompat with the feature turned off. Both Boolean checks return false, and
 * publicKey, statusMessage and queryPublicKey give empty strings for any input. setPublicKey,
 * handleBundle and destroy do nothing, and the two action properties repeat the values of
 * CodeBookCompat's constants.
 */
package com.oplus.backuprestore.compat.codebook

import android.os.Bundle

class CodeBookCompatProxy : ICodeBookCompat {

    override val publicKey: String
        get() = ""

    override fun setPublicKey(publicKey: String?) {
        // No-op
    }

    override val deleteTempAction: String
        get() = "oplus.action.CODEBOOK_BR_DELETE_TEMP_ACTION"

    override fun isCodeBookEnabled(): Boolean = false

    override fun isQuickStartSupported(): Boolean = false

    override fun destroy() {
        // No-op
    }

    override fun handleBundle(bundle: Bundle) {
        // No-op
    }

    override val statusMessage: String
        get() = ""

    override fun queryPublicKey(name: String?): String = ""

    override val verifyBrAction: String
        get() = "oplus.action.CODEBOOK_VERIFY_BR"
}
