// Stand-in for the vendor barcode SDK (com.oplus.barcode): decodes QR codes in camera frames and
// pictures with the served zxing decoder.
package com.oplus.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oplus.barcode.base.CodeType;
import com.oplus.barcode.base.Result;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds the QR code in a frame; each call gives the codes found, or null for none.
 */
public class BarcodeDecoder {

    /**
     * A camera frame in NV21 (its first width x height bytes are the luminance); crop limits the
     * search to a part of it (null for all), hints are not used.
     */
    public Result[] decodeYuv(byte[] data, int format, Size size, Rect crop, Object hints) {
        int width = size.getWidth();
        int height = size.getHeight();
        if (data == null || data.length < width * height) {
            return null;
        }
        Rect area = crop != null ? crop : new Rect(0, 0, width, height);
        return decode(new PlanarYUVLuminanceSource(data, width, height, area.left, area.top,
                area.width(), area.height(), false));
    }

    /**
     * A picture.
     */
    public Result[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private Result[] decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            com.google.zxing.Result found = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            ResultPoint[] zxingPoints = found.getResultPoints();
            Point[] points = null;
            if (zxingPoints != null) {
                points = new Point[zxingPoints.length];
                for (int i = 0; i < zxingPoints.length; i++) {
                    points[i] = new Point((int) zxingPoints[i].getX(), (int) zxingPoints[i].getY());
                }
            }
            CodeType type = found.getBarcodeFormat() == BarcodeFormat.QR_CODE ? CodeType.QR_CODE : CodeType.OTHER;
            return new Result[]{new Result(found.getText(), type, points)};
        } catch (ReaderException e) {
            return null;
        }
    }
}
