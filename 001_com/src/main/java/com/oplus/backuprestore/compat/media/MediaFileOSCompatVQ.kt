/*
 * Classifies files on Android Q in two steps: it first resolves a MIME type for the path with the
 * inherited getMimeType, then tests that type. This differs from the VL parent, which checks
 * MediaFile file types. Audio, video and image checks reuse the inherited MIME helpers. Documents
 * go through a local allow-list of text, PDF, office-suite, e-book and RTF types.
 */
package com.oplus.backuprestore.compat.media

import java.util.Locale

open class MediaFileOSCompatVQ : MediaFileOSCompatVL() {
    override fun isAudioFile(path: String): Boolean {
        // The same defaultType of 100 is passed in all four checks here, and VR's isDocFile passes
        // it as well.
        return isAudioMimeType(getMimeType(path, 100))
    }

    override fun isVideoFile(path: String): Boolean {
        return isVideoMimeType(getMimeType(path, 100))
    }

    override fun isImageFile(path: String): Boolean {
        return isImageMimeType(getMimeType(path, 100))
    }

    /**
     * VR replaces this local list with the platform isDocumentMimeType.
     */
    override fun isDocFile(path: String): Boolean {
        return isOfficeMimeType(getMimeType(path, 100))
    }

    private fun isOfficeMimeType(mimeType: String?): Boolean {
        // A null type is never a document.
        if (mimeType == null) return false
        // Any text/ subtype, such as text/plain or text/csv, counts before the list is consulted.
        // This prefix test is case-sensitive, unlike the list below, so TEXT/PLAIN falls through
        // to the when and returns false.
        if (mimeType.startsWith("text/")) return true

        // Lowercasing with Locale.ROOT lets Application/PDF match regardless of the device locale.
        // The first group covers PDF and the Word, Excel, PowerPoint and OpenDocument text, sheet,
        // presentation and chart types, including their macro-enabled and template forms. The
        // second group covers StarDivision and Sun XML formats, the remaining OpenDocument kinds,
        // Publisher, EPUB and RTF. Anything else, such as image/png, returns false.
        return when (mimeType.lowercase(Locale.ROOT)) {
            "application/pdf",
            "application/msword",
            "application/vnd.ms-word.document.macroenabled.12",
            "application/vnd.ms-word.template.macroenabled.12",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            "application/vnd.oasis.opendocument.text-template",
            "application/vnd.ms-excel",
            "application/vnd.ms-excel.addin.macroenabled.12",
            "application/vnd.ms-excel.sheet.binary.macroenabled.12",
            "application/vnd.ms-excel.sheet.macroenabled.12",
            "application/vnd.ms-excel.template.macroenabled.12",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
            "application/vnd.oasis.opendocument.spreadsheet-template",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-powerpoint.addin.macroenabled.12",
            "application/vnd.ms-powerpoint.presentation.macroenabled.12",
            "application/vnd.ms-powerpoint.slideshow.macroenabled.12",
            "application/vnd.ms-powerpoint.template.macroenabled.12",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
            "application/vnd.openxmlformats-officedocument.presentationml.template",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.oasis.opendocument.presentation-template",
            "application/vnd.oasis.opendocument.chart",
            -> true

            "application/vnd.stardivision.calc",
            "application/vnd.stardivision.chart",
            "application/vnd.stardivision.draw",
            "application/vnd.stardivision.impress",
            "application/vnd.stardivision.impress-packed",
            "application/vnd.stardivision.mail",
            "application/vnd.stardivision.math",
            "application/vnd.stardivision.writer",
            "application/vnd.stardivision.writer-global",
            "application/vnd.sun.xml.calc",
            "application/vnd.sun.xml.calc.template",
            "application/vnd.sun.xml.draw",
            "application/vnd.sun.xml.draw.template",
            "application/vnd.sun.xml.impress",
            "application/vnd.sun.xml.impress.template",
            "application/vnd.sun.xml.math",
            "application/vnd.sun.xml.writer",
            "application/vnd.sun.xml.writer.template",
            "application/vnd.sun.xml.writer.global",
            "application/x-mspublisher",
            "application/vnd.oasis.opendocument.graphics",
            "application/vnd.oasis.opendocument.graphics-template",
            "application/vnd.oasis.opendocument.text-master",
            "application/vnd.oasis.opendocument.formula",
            "application/epub+zip",
            "application/vnd.oasis.opendocument.text-web",
            "application/vnd.oasis.opendocument.database",
            "application/rtf",
            -> true

            else -> false
        }
    }
}
