/*
 * Holds a cached HTTP response's metadata: send and receive times, whether a TLS handshake
 * occurred, and its headers. It round-trips these through a line-based text format. One
 * constructor parses that format, the other copies from an OkHttp Response, and writeTo emits what
 * the parsing constructor reads. Cache-Control and Content-Type are parsed from the headers
 * lazily.
 */
package http.cache

import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import okio.BufferedSink
import okio.BufferedSource

class CacheEntry {
val cacheControl: CacheControl by lazy(mode = LazyThreadSafetyMode.NONE) {
    parseCacheControl()
}

val contentType: MediaType? by lazy(mode = LazyThreadSafetyMode.NONE) {
    parseContentType()
}

val sentRequestMillis: Long
val receivedResponseMillis: Long
val isHttps: Boolean
val headers: Headers

constructor(source: BufferedSource) {
    source.run {
        sentRequestMillis = readUtf8LineStrict().toLong()
        receivedResponseMillis = readUtf8LineStrict().toLong()
        isHttps = readUtf8LineStrict().toInt() > 0

        val cacheKeys = readUtf8LineStrict().toInt()

        val headerBuilder = Headers.Builder()
        for (i in 0 until cacheKeys) {
            // The line splits at the first colon, so values that contain colons stay whole. A line
            // with no colon gives the whole line as both name and value.
            readUtf8LineStrict().let { headerBuilder.addUnsafeNonAscii(it.substringBefore(':').trim(), it.substringAfter(':')) }
        }

        headers = headerBuilder.build()
    }
}

constructor(response: Response) {
    sentRequestMillis = response.sentRequestAtMillis
    receivedResponseMillis = response.receivedResponseAtMillis
    isHttps = response.handshake != null
    headers = response.headers
}

@Throws(IOException::class)
fun writeTo(sink: BufferedSink) {
    sink.run {
        writeDecimalLong(sentRequestMillis).writeByte('\n'.code)
        writeDecimalLong(receivedResponseMillis).writeByte('\n'.code)
        // HTTPS is written as 1 or 0, and the reader treats any positive number as true.
        writeDecimalLong(if (isHttps) 1 else 0.toLong()).writeByte('\n'.code)

        writeDecimalLong(headers.size.toLong()).writeByte('\n'.code)
        for (i in 0 until headers.size) {
            writeUtf8(headers.name(i))
                .writeUtf8(": ")
                .writeUtf8(headers.value(i))
                .writeByte('\n'.code)
        }
    }
}

private fun parseCacheControl(): CacheControl {
    return CacheControl.parse(headers)
}

private fun parseContentType(): MediaType? {
    return headers["Content-Type"]?.toMediaTypeOrNull()
}
}
