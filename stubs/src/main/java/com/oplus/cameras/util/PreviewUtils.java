// Stand-in for the vendor camera SDK (com.oplus.cameras): the geometry between a preview frame
// and the view that shows it.
package com.oplus.cameras.util;

import android.graphics.Point;
import android.util.Size;

/**
 * Preview geometry.
 */
public final class PreviewUtils {

    private PreviewUtils() {
    }

    /**
     * How much a frame of previewSize (landscape, as the sensor gives it) is enlarged to fill a
     * portrait view of viewSize.
     */
    public static float getScale(Size previewSize, Size viewSize) {
        float byWidth = viewSize.getWidth() / (float) Math.min(previewSize.getWidth(), previewSize.getHeight());
        float byHeight = viewSize.getHeight() / (float) Math.max(previewSize.getWidth(), previewSize.getHeight());
        return Math.max(byWidth, byHeight);
    }

    /**
     * The middle of the points (e.g. the corners of a found code).
     */
    public static Point getCenterPoint(Point[] points) {
        long x = 0;
        long y = 0;
        for (Point point : points) {
            x += point.x;
            y += point.y;
        }
        return new Point((int) (x / points.length), (int) (y / points.length));
    }
}
