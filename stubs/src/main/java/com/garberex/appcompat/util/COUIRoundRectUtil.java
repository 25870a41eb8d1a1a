// Stand-in for the vendor UI library's COUIRoundRectUtil (com.garberex.appcompat): builds a
// rectangle path with chosen rounded corners.
package com.garberex.appcompat.util;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Round-rectangle paths.
 */
public final class COUIRoundRectUtil {

    private static final COUIRoundRectUtil INSTANCE = new COUIRoundRectUtil();

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    private COUIRoundRectUtil() {
    }

    public static COUIRoundRectUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The rectangle with the given corners rounded by radius. The returned path is reused by the
     * next call, so draw it before asking for another (UI thread only).
     */
    public Path getPath(float left, float top, float right, float bottom, float radius,
            boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        float tl = topLeft ? radius : 0f;
        float tr = topRight ? radius : 0f;
        float br = bottomRight ? radius : 0f;
        float bl = bottomLeft ? radius : 0f;
        mPath.reset();
        mRect.set(left, top, right, bottom);
        mPath.addRoundRect(mRect, new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        return mPath;
    }
}
