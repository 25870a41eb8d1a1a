package com.oplus.foundation.crypto

import android.util.Base64
import com.oplus.backuprestore.common.utils.LogUtils
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Seals the texts one phone shows as a code for the other (the quick setup's account code), so
 * that only this app reads them: AES-GCM under the app's key, the nonce in front, in Base64.
 */
object CryptoUtils {

    private const val TAG = "CryptoUtils"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val NONCE_SIZE = 12
    private const val TAG_BITS = 128

    private val key by lazy {
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("phone clone quick setup".toByteArray()), "AES")
    }

    @JvmStatic
    fun encrypt(text: String): String {
        // Each call draws a fresh random nonce, so the same text seals differently every time. GCM
        // must never reuse a nonce with the same key.
        val nonce = ByteArray(NONCE_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce)) }
        // Output layout: a 12-byte nonce, then the ciphertext with its 16-byte tag, all as Base64
        // without line breaks.
        return Base64.encodeToString(nonce + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /** The text sealed by [encrypt]; null for anything else. */
    @JvmStatic
    fun decrypt(text: String?): String? = runCatching {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, 0, NONCE_SIZE))
        }
        // Encoding and decoding both use UTF-8, so the text round-trips unchanged.
        String(cipher.doFinal(data, NONCE_SIZE, data.size - NONCE_SIZE))
    }.onFailure { LogUtils.w(TAG, "decrypt: $it") }.getOrNull()
}
