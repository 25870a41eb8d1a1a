package com.oplus.phoneclone.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * QR codes drawn as bitmaps, optionally with the app's logo in the middle.
 */
object LogoUtils {

    private const val TAG = "LogoUtils"

    /** Share of the code's width the logo may cover (high error correction keeps it readable). */
    private const val LOGO_SCALE = 5

    /** The QR code of [content] as a square black-on-white bitmap of [size] pixels. */
    @JvmStatic
    fun createQrCode(content: String, size: Int): Bitmap {
        // Level H lets about 30% of the modules be lost and still read, which the logo over the
        // centre relies on; margin 1 keeps a one-module quiet zone.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // BitMatrix is indexed [x, y] (column, row), while the pixel array is filled row
                // by row.
                pixels[y * size + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /**
     * A QR code of [content] (the device name, for the download panel) with [logo] drawn in its
     * middle; null when there is nothing to encode or encoding fails.
     */
    @JvmStatic
    fun createLogoQrCode(context: Context?, content: String?, logo: Bitmap?, size: Int): Bitmap? {
        // Empty content makes the encoder throw; a size of 0 or less leaves nothing to draw.
        if (content.isNullOrEmpty() || size <= 0) {
            return null
        }
        // Anything thrown, encoding or drawing, is logged and turns into null.
        return runCatching {
            // A bitmap made from a pixel array is immutable; Canvas needs the mutable copy.
            val code = createQrCode(content, size).copy(Bitmap.Config.ARGB_8888, true)
            if (logo != null) {
                // E.g. size 500 gives a 100-pixel logo from 200 to 300 on both axes.
                val logoSize = size / LOGO_SCALE
                val left = (size - logoSize) / 2
                Canvas(code).drawBitmap(logo, null, Rect(left, left, left + logoSize, left + logoSize), null)
            }
            code
        }.onFailure {
            LogUtils.w(TAG, "createLogoQrCode failed: $it")
        }.getOrNull()
    }
}
