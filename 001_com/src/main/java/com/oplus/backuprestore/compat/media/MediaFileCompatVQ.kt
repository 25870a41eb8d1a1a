/*
 * Classifies files by MIME type rather than by file type code: each path check first maps the path
 * to a MIME string with getMimeType2, passing FIRST_DOC_TYPE, then applies the inherited image,
 * video or audio MIME test. The document check instead uses isOfficeMimeType, which accepts any
 * text type and a fixed list of office, PDF, RTF and e-book types. Everything else, including the
 * MIME tests themselves, comes from MediaFileCompatVL.
 */
package com.oplus.backuprestore.compat.media

import android.annotation.TargetApi
import android.os.Build

import java.util.Locale

@TargetApi(Build.VERSION_CODES.Q)
open class MediaFileCompatVQ : MediaFileCompatVL() {
    /**
     * The same FIRST_DOC_TYPE value goes into every getMimeType2 call in this class, so all four
     * path checks share one lookup rule.
     */
    override fun isImageFile(path: String): Boolean =
        isImageMimeType(getMimeType2(path, MediaFileCompat.FIRST_DOC_TYPE))

    override fun isVideoFile(path: String): Boolean =
        isVideoMimeType(getMimeType2(path, MediaFileCompat.FIRST_DOC_TYPE))

    override fun isAudioFile(path: String): Boolean =
        isAudioMimeType(getMimeType2(path, MediaFileCompat.FIRST_DOC_TYPE))

    override fun isDocumentFile(path: String): Boolean {
        return isOfficeMimeType(getMimeType2(path, MediaFileCompat.FIRST_DOC_TYPE))
    }

    /**
     * Null gives false; unlike the overridden checks, this public method accepts a nullable MIME
     * string from any caller.
     */
    fun isOfficeMimeType(mimeType: String?): Boolean {
        if (null == mimeType) {
            return false
        }
        // The prefix test runs on the string as given, before any lowercasing, so "text/plain"
        // passes here while "TEXT/plain" does not, and then also misses every entry in the list
        // below.
        if (mimeType.startsWith("text/")) {
            return true
        }

        // Matching against the list is case-insensitive only through this lowercasing:
        // "Application/PDF" becomes "application/pdf" and returns true. The when has no else
        // branch, so an unmatched value falls through to the final return.
        when (mimeType.lowercase(Locale.ROOT)) {
            "application/vnd.stardivision.calc",
            "application/vnd.stardivision.draw",
            "application/vnd.stardivision.mail",
            "application/vnd.stardivision.math",
            "application/epub+zip",
            "application/vnd.oasis.opendocument.chart",
            "application/vnd.stardivision.chart",
            "application/vnd.sun.xml.writer.template",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.ms-excel.sheet.macroenabled.12",
            "application/vnd.sun.xml.writer",
            "application/vnd.sun.xml.calc.template",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "application/vnd.oasis.opendocument.text-template",
            "application/vnd.ms-word.document.macroenabled.12",
            "application/pdf",
            "application/rtf",
            "application/vnd.ms-powerpoint.slideshow.macroenabled.12",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.sun.xml.draw.template",
            "application/vnd.oasis.opendocument.formula",
            "application/vnd.ms-excel.template.macroenabled.12",
            "application/vnd.sun.xml.calc",
            "application/vnd.sun.xml.draw",
            "application/vnd.sun.xml.math",
            "application/vnd.oasis.opendocument.text-web",
            "application/x-mspublisher",
            "application/vnd.sun.xml.writer.global",
            "application/vnd.sun.xml.impress.template",
            "application/vnd.ms-excel",
            "application/vnd.ms-excel.sheet.binary.macroenabled.12",
            "application/vnd.oasis.opendocument.presentation-template",
            "application/vnd.ms-powerpoint.addin.macroenabled.12",
            "application/vnd.oasis.opendocument.spreadsheet-template",
            "application/vnd.ms-powerpoint.template.macroenabled.12",
            "application/vnd.oasis.opendocument.graphics",
            "application/vnd.stardivision.writer-global",
            "application/vnd.stardivision.impress",
            "application/vnd.openxmlformats-officedocument.presentationml.template",
            "application/vnd.stardivision.impress-packed",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            "application/vnd.oasis.opendocument.graphics-template",
            "application/vnd.ms-word.template.macroenabled.12",
            "application/vnd.sun.xml.impress",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.oasis.opendocument.text-master",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.stardivision.writer",
            "application/vnd.ms-powerpoint.presentation.macroenabled.12",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-excel.addin.macroenabled.12",
            "application/vnd.oasis.opendocument.database" -> return true
        }

        // Reached by any non-null value that is neither a text type nor a listed entry, such as
        // "image/png".
        return false
    }
}
