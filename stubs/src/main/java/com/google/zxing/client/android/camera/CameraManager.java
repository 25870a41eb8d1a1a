// Stands in for the zxing Android client's CameraManager (not part of the served zxing core).
// Only the framing rectangle is needed by the callers here: the square the scanner frames on
// screen, which the new phone uses to size the QR code it shows. It is worked out from the
// display; no camera is opened.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public final class CameraManager {
    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * A square as wide as the screen's shorter side, centred on the screen.
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
