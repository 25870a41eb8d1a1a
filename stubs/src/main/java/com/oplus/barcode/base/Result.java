// Stand-in for the vendor barcode SDK (com.oplus.barcode): one decoded code, built from a result of
// the served zxing decoder.
package com.oplus.barcode.base;

import android.graphics.Point;

/**
 * Text, kind and corner points of a decoded code.
 */
public class Result {
    private final String text;
    private final CodeType codeType;
    private final Point[] resultPoints;

    public Result(String text, CodeType codeType, Point[] resultPoints) {
        this.text = text;
        this.codeType = codeType;
        this.resultPoints = resultPoints;
    }

    public String getText() {
        return text;
    }

    public CodeType getCodeType() {
        return codeType;
    }

    public Point[] getResultPoints() {
        return resultPoints;
    }

    @Override
    public String toString() {
        return codeType + ":" + text;
    }
}
