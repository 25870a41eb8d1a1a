/*
 * Computes certificate fingerprints of package signatures and compares them. getCertDigest parses
 * signature bytes as an X.509 certificate and hashes its encoding, which formatHexDigest renders
 * as colon-separated uppercase hex. getPackageSignatureHashes collects distinct per-signature
 * hashes, and joinSignatureHashes sorts and joins them into one string. containsPackageSignature
 * and hasCommonSignatureHash match comma-separated hash lists on any shared entry.
 */
package app.backup.util

import android.content.pm.Signature
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

object CertAlgorithmUtils {
    const val TAG = "CertAlgorithmUtils"
    const val SHA_256 = "SHA-256"
    /**
     * When a truncation flag is set, longer hash strings are cut to this length; in the colon hex
     * format, 11 characters such as AB:CD:EF:12 cover the first four bytes.
     */
    const val MAX_PREFIX_LENGTH = 11
    const val SEPARATOR = ","

    /**
     * @param bytes 证书信息
     * @param algorithm 证书哈希算法
     * @return 证书的哈希字符串
     */
    @JvmStatic
    fun getCertDigest(bytes: ByteArray, algorithm: String): String {
        // Any failure, including certificate parsing or an unknown algorithm name, yields an empty
        // string instead of an exception; getPackageSignatureHashes skips such results.
        return try {
            ByteArrayInputStream(bytes).use { bis ->
                val cert = try {
                    CertificateFactory.getInstance("X.509").generateCertificate(bis) as? X509Certificate
                } catch (e: Exception) {
                    LogUtils.e(TAG, "generateCertificate exception:$e")
                    null
                }
                // 如果证书为空，则返回空字符串
                return if (cert == null) {
                    LogUtils.e(TAG, "getCertAlgorithmString certificate is null")
                    ""
                } else {
                    // 计算证书的哈希字符串
                    formatHexDigest(MessageDigest.getInstance(algorithm).digest(cert.encoded))
                }
            }
        } catch (e: Exception) {
            // 如果计算证书哈希字符串时发生异常，则打印错误日志并返回空字符串
            LogUtils.e(TAG, "getCertAlgorithmString exception:$e")
            ""
        }
    }

    /**
     * Reads the archive signatures of pkgName, and a null result gives an empty list. The linked
     * set drops duplicates but keeps first-seen order. Because truncation happens before
     * insertion, two hashes sharing their first 11 characters collapse into one entry.
     */
    @JvmStatic
    fun getPackageSignatureHashes(
        pkgName: String,
        unSurePkg: Boolean = false
    ): List<String> {
        // 获取包的签名数组
        val signatures = PackageManagerCompat.getInstance().getArchiveSignatures(pkgName)?.filterNotNull()
            ?: return emptyList()

        val hashes = linkedSetOf<String>()
        // 遍历签名数组
        for (signature in signatures) {
            var signatureHash = getCertDigest(signature.toByteArray(), SHA_256)
            // 如果签名哈希值为空，则跳过该签名
            if (signatureHash.isEmpty()) continue

            // 如果 unSurePkg 为 true，并且签名哈希值的长度超过最大前缀长度，则截取前缀
            if (unSurePkg && signatureHash.length > MAX_PREFIX_LENGTH) {
                signatureHash = signatureHash.substring(0, MAX_PREFIX_LENGTH)
            }
            // 将签名哈希值添加到结果集合中
            hashes.add(signatureHash)
        }

        return hashes.toList()
    }

    /**
     * Unlike getPackageSignatureHashes, this reads getPackageSignatures and returns one joined
     * string.
     */
    @JvmStatic
    fun getPackageSignatureHash(
        pkgName: String,
        unsafePkg: Boolean = false
    ): String {
        return joinSignatureHashes(
            PackageManagerCompat.getInstance().getPackageSignatures(pkgName)?.filterNotNull()?.toTypedArray(),
            SHA_256,
            unsafePkg
        )
    }

    /**
     * Digests are sorted so the result does not depend on signature order. They are joined with a
     * colon, the same character used between bytes, and with unsafePkg the whole joined string is
     * cut to 11 characters. Null or empty input gives an empty string.
     */
    @JvmStatic
    @JvmOverloads
    fun joinSignatureHashes(
        signatures: Array<out Signature>?,
        algorithm: String = SHA_256,
        unsafePkg: Boolean = false
    ): String {
        // 判空处理
        if (signatures.isNullOrEmpty()) {
            LogUtils.e(TAG, "empty signature!!")
            return ""
        }
        // 计算每个签名的哈希值
        val digests = Array(signatures.size) { index ->
            getCertDigest(signatures[index].toByteArray(), algorithm)
        }
        // 按照字母顺序对哈希值进行排序
        digests.sort()
        val result = digests.joinToString(":")
        return if (unsafePkg && result.length > MAX_PREFIX_LENGTH) {
            result.substring(0, MAX_PREFIX_LENGTH)
        } else {
            result
        }
    }

    @JvmStatic
    fun containsPackageSignature(
        pkgName: String,
        currentSignature: String?,
        unSurePkg: Boolean = false
    ): Boolean {
        // The package hashes are joined with the comma separator so hasCommonSignatureHash can
        // split them back into a set; currentSignature is expected in that same form.
        if (currentSignature.isNullOrEmpty()) return false
        val packageSignature = getPackageSignatureHashes(pkgName, unSurePkg)
        return hasCommonSignatureHash(currentSignature, packageSignature.joinToString(SEPARATOR))
    }

    /**
     * True when the two comma-separated lists share an exact, case-sensitive entry after trimming:
     * "A, B" and "B,C" share B. Blank entries are ignored, and a null or blank argument gives
     * false.
     */
    @JvmStatic
    fun hasCommonSignatureHash(
        sourceSignature: String?,
        targetSignature: String?
    ): Boolean {
        if (sourceSignature.isNullOrBlank() || targetSignature.isNullOrBlank()) return false

        fun splitSignatureHash(hash: String): Set<String> =
            hash.split(SEPARATOR)
                .map(String::trim)
                .filter(String::isNotEmpty)
                .toSet()

        val sourceHashes = splitSignatureHash(sourceSignature)
        val targetHashes = splitSignatureHash(targetSignature)
        return sourceHashes.intersect(targetHashes).isNotEmpty()
    }

    fun formatHexDigest(byteArray: ByteArray): String {
        val builder = StringBuilder(byteArray.size * 2)
        for (i in byteArray.indices) {
            // toHexString sign-extends negative bytes, so 0x80 gives ffffff80, of which the last
            // two characters 80 are kept; a single digit such as 5 becomes 05. Both checks use the
            // length from before padding.
            var hex = Integer.toHexString(byteArray[i].toInt())
            val length = hex.length
            if (length == 1) {
                hex = "0" + hex
            }
            // 负数字节会被符号扩展，只保留最后两位
            if (length > 2) {
                hex = hex.substring(length - 2, length)
            }
            builder.append(hex.uppercase(Locale.ROOT))
            // Colons go only between bytes, so two bytes give AB:CD.
            if (i < byteArray.size - 1) {
                builder.append(':')
            }
        }
        return builder.toString()
    }
}
