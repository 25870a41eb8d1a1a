package com.oplus.foundation.utils

import java.security.SecureRandom

/**
 * Makes the codes one phone shows and the other checks (the quick setup's PIN).
 */
object VerifyCodeGenerator {

    /**
     * SecureRandom so that earlier codes do not predict later ones. Leading zeros are kept, e.g.
     * length 4 can give "0472".
     */
    private val random = SecureRandom()

    /** A code of [length] random digits. */
    @JvmStatic
    fun generate(length: Int): String = buildString { repeat(length) { append(random.nextInt(10)) } }
}
