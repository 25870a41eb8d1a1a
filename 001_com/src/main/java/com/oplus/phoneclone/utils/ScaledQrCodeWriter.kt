/*
 * A zxing Writer that encodes QR codes and draws each module as a square block of whole pixels.
 * encode validates the input, reads the error correction and margin hints, and builds the code
 * with Encoder.encode. renderScaled then computes the largest integer multiple that fits the
 * requested size and fills one block per dark module. The chosen multiple is stored in scale, so
 * it reads 1 until the first render and afterwards reflects the latest encode.
 */
package com.oplus.phoneclone.utils

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

/**
 * Extending zxing's QR code drawing, support scaling
 */

class ScaledQrCodeWriter : Writer {

    var scale: Int = 1

    private fun renderScaled(code: QRCode, width: Int, height: Int, margin: Int): BitMatrix {
        val matrix = code.matrix ?: throw IllegalStateException()
        val codeWidth = matrix.width
        val codeHeight = matrix.height

        // Calculate the largest uniform scale that fits the given width and height
        val outputWidth = Math.max(width, codeWidth)
        val outputHeight = Math.max(height, codeHeight)
        // Requested sizes below the code size are raised to it, so the multiple is at least 1. For
        // example, a 29x29 code asked for at 300x280 gives min(10, 9) = 9.
        val multiple = Math.min(outputWidth / codeWidth, outputHeight / codeHeight)
        scale = multiple

        // The output is exactly the code size times the multiple, 261x261 in the example above,
        // and can be smaller than requested.
        val bitMatrix = BitMatrix(codeWidth * multiple, codeHeight * multiple)
        var inputY = 0
        var outputY = 0
        while (inputY < codeHeight) {
            var inputX = 0
            var outputX = 0
            while (inputX < codeWidth) {
                // Each dark module fills a multiple by multiple square at its scaled position;
                // light modules stay unset.
                if (matrix[inputX, inputY].toInt() == 1) {
                    bitMatrix.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY++
            outputY += multiple
        }
        return bitMatrix
    }

    override fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int): BitMatrix {
        return encode(contents, format, width, height, null)
    }

    override fun encode(contents: String, format: BarcodeFormat?, width: Int, height: Int, hints: MutableMap<EncodeHintType?, *>?): BitMatrix {
        if (contents.isEmpty()) {
            throw IllegalArgumentException("Found empty contents")
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw IllegalArgumentException("Can only encode QR_CODE, but got $format")
        }
        // Zero is accepted and then raised to the code size in renderScaled, giving scale 1.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Requested dimensions are too small: $width" + "x" + height)
        }

        // Defaults are level L and a quiet zone of 4 when no hints are given.
        var errorCorrectionLevel: ErrorCorrectionLevel = ErrorCorrectionLevel.L
        var quietZone = 4
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint's string form must match an enum name such as "M", or valueOf throws
                // IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints[EncodeHintType.ERROR_CORRECTION].toString())
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A margin hint that is not a decimal integer makes parseInt throw
                // NumberFormatException.
                quietZone = Integer.parseInt(hints[EncodeHintType.MARGIN].toString())
            }
        }

        val code = Encoder.encode(contents, errorCorrectionLevel, hints)
        return renderScaled(code!!, width, height, quietZone)
    }
}
