/*
 * Performs an ECDH key exchange between a server side and a client side, then uses the agreed
 * secret to AES-CTR encrypt or decrypt batches of strings as Base64 text. The server calls
 * generateServerCode to make an EC key pair, and its Base64 X.509 public key is passed to
 * generateClientCode, which builds a client pair on the same curve. The client encrypts with its
 * own private key and the server public key, and the server decrypts with its own private key and
 * the client public key, so both sides derive the same secret. The key strings live in shared
 * object fields until the clear methods set them to null.
 */
package com.oplus.phoneclone.utils

import android.annotation.SuppressLint
import com.oplus.backuprestore.common.utils.LogUtils
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

@SuppressLint("NewApi")
object EncryptOrDecryptUtil {
    const val TAG = "EncryptOrDecryptUtil"
    const val AES_IV = "0102030405060708"
    const val AES_CTR_TRANSFORMATION = "AES/CTR/NoPadding"
    const val TLS_PREMASTER_SECRET_ALGORITHM = "TlsPremasterSecret"
    const val ECDH_ALGORITHM = "ECDH"
    const val EC_ALGORITHM = "EC"
    const val KEY_SIZE_BITS = 256
    const val CHARSET_NAME = "UTF-8"

    /**
     * Base64 of the X.509-encoded server public key, which callers hand to generateClientCode on
     * the other side.
     */
    var serverPubCode: String? = null
    private var serverPrivCode: String? = null
    /**
     * Callers can read this key, but only generateClientCode assigns it.
     */
    var clientPubCode: String? = null
        private set
    private var clientPrivCode: String? = null

    fun clearClientKeys() {
        clientPubCode = null
        clientPrivCode = null
    }

    fun clearServerKeys() {
        serverPubCode = null
        serverPrivCode = null
    }

    /**
     * Maps each plaintext to its Base64 ciphertext, keyed by the plaintext, so duplicate inputs
     * collapse to one entry. It reads clientPrivCode, so generateClientCode must run first. If any
     * one string fails to encrypt, the whole result is null.
     */
    fun encryptSecretContents(
        secretContents: Array<String>,
        serPubCode: String,
    ): HashMap<String, String>? {
        LogUtils.d(TAG, "client encrypt data!")
        val ecdhSecret = generateEcdhSecret(clientPrivCode, serPubCode)
        val encryptSecret = HashMap<String, String>()
        for (secretContent in secretContents) {
            encryptSecret[secretContent] = doAes(secretContent, ecdhSecret,
                Cipher.ENCRYPT_MODE)?: return null
        }
        return encryptSecret
    }

    /**
     * Maps each Base64 ciphertext to its decrypted text. A string that fails to decrypt is stored
     * with a null value and does not stop the loop. It reads serverPrivCode, so generateServerCode
     * must have run in this process.
     */
    fun decryptSecretContents(
        secretContents: Array<String>,
        cliPubCode: String,
    ): HashMap<String, String?> {
        LogUtils.d(TAG, "server decrypt data!")
        val ecdhSecret = generateEcdhSecret(serverPrivCode, cliPubCode)
        val decryptSecret = HashMap<String, String?>()
        for (secretContent in secretContents) {
            decryptSecret[secretContent] = doAes(secretContent, ecdhSecret,
                Cipher.DECRYPT_MODE)
        }
        return decryptSecret
    }

    @SuppressLint("WeakRSAMinLength")
    fun generateServerCode() {
        try {
            val keyPairGen = KeyPairGenerator.getInstance(EC_ALGORITHM).apply {
                initialize(KEY_SIZE_BITS)
            }
            val keyPair = keyPairGen.generateKeyPair()
            serverPubCode = Base64.getEncoder().encodeToString(keyPair.public?.encoded)
            serverPrivCode = Base64.getEncoder().encodeToString(keyPair.private?.encoded)
            LogUtils.d(TAG, "generatorServerCode success.")
        } catch (e: Throwable) {
            LogUtils.e(TAG, "generatorServerCode e:$e")
        }
    }

    /**
     * Takes the curve parameters from the server public key and builds the client pair with them,
     * because ECDH needs both keys on the same curve. A null or malformed serverPubCode throws
     * inside the try and is only logged.
     */
    fun generateClientCode(serverPubCode: String?) {
        try {
            val pubCode = X509EncodedKeySpec(Base64.getDecoder().decode(serverPubCode))
            val pubCodeKey = KeyFactory.getInstance(EC_ALGORITHM)
            val publicKey = pubCodeKey.generatePublic(pubCode)
            val params = (publicKey as ECPublicKey).params
            val keyPairGen = KeyPairGenerator.getInstance(pubCodeKey.algorithm).apply {
                initialize(params)
            }
            val keyPair = keyPairGen.generateKeyPair()
            clientPubCode = Base64.getEncoder().encodeToString(keyPair.public.encoded)
            clientPrivCode = Base64.getEncoder().encodeToString(keyPair.private.encoded)
            LogUtils.d(TAG, "generatorClientCode success.")
        } catch (e: Throwable) {
            LogUtils.e(TAG, "generatorClientCode e:$e")
        }
    }

    /**
     * Returns null when either code is null or empty, or when any decoding or agreement step
     * throws. Callers pass that null on to doAes.
     */
    private fun generateEcdhSecret(privCode: String?, pubCode: String?): SecretKey? {
        var secretKey: SecretKey? = null
        if (!privCode.isNullOrEmpty() && !pubCode.isNullOrEmpty()) {
            try {
                val codeFactory = KeyFactory.getInstance(EC_ALGORITHM)
                val privateCode = codeFactory.generatePrivate(
                    PKCS8EncodedKeySpec(Base64.getDecoder().decode(privCode))
                )
                val publicCode = codeFactory.generatePublic(
                    X509EncodedKeySpec(Base64.getDecoder().decode(pubCode))
                )
                // Calling doPhase with lastPhase true completes the two-party agreement. The
                // shared secret is then exported as a SecretKey under the
                // TLS_PREMASTER_SECRET_ALGORITHM name.
                secretKey = KeyAgreement.getInstance(ECDH_ALGORITHM)?.run {
                    init(privateCode)
                    doPhase(publicCode, true)
                    generateSecret(TLS_PREMASTER_SECRET_ALGORITHM)
                }
                LogUtils.v(TAG, "generate ecdhCode success.")
            } catch (e: Throwable) {
                LogUtils.e(TAG, "ecdhCode e:$e")
            }
        }
        return secretKey
    }

    /**
     * Encryption turns UTF-8 text into Base64 ciphertext, and decryption expects Base64 input and
     * returns UTF-8 text. CTR with NoPadding keeps the cipher bytes the same length as the input,
     * so 5 UTF-8 bytes give 5 cipher bytes, which become 8 Base64 characters. Any exception, such
     * as malformed Base64, returns null.
     */
    private fun doAes(content: String, ecdhSecret: SecretKey?, mode: Int): String? {
        try {
            if (ecdhSecret == null) {
                return content
            }
            val isEncrypt = mode == Cipher.ENCRYPT_MODE
            val data = if (isEncrypt) {
                content.toByteArray(charset = Charset.forName(CHARSET_NAME))
            } else {
                Base64.getDecoder().decode(content)
            }
            val iv = AES_IV.toByteArray(charset = Charset.forName(CHARSET_NAME))
            val ivParameterSpec = IvParameterSpec(iv)
            val cipher: Cipher = Cipher.getInstance(AES_CTR_TRANSFORMATION)
            cipher.init(mode, ecdhSecret, ivParameterSpec)
            val finalData = cipher.doFinal(data)
            return if (isEncrypt) {
                LogUtils.d(TAG, "doAES get encrypt data success.")
                Base64.getEncoder().encodeToString(finalData)
            } else {
                LogUtils.d(TAG, "doAES get decrypt data success.")
                String(finalData, charset = Charset.forName(CHARSET_NAME))
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "doAES e:$e")
            return null
        }
    }
}
