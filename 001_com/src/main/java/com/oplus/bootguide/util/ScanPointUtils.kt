package com.oplus.bootguide.util

import android.content.Context
import android.graphics.Point
import android.util.Size
import android.widget.FrameLayout
import android.widget.ImageView
import com.oplus.backuprestore.R

/**
 * Where a code found in a preview frame lies on the screen. The frame ([previewSize], landscape
 * as the sensor gives it) is turned by the preview's rotation and enlarged by its scale to fill
 * the page; the part above the bottom panel is where the page scans.
 */
object ScanPointUtils {

    /** Whether every point lies in the scan area: on the page and above the panel. */
    @JvmStatic
    fun isInScanArea(points: Array<Point>, rotation: Int, scale: Float, previewSize: Size, panelHeight: Int): Boolean {
        // With isSize this gives the frame's size on the page. A 1920x1080 frame at rotation 90
        // and scale 1.0 gives an area of 1080x1920.
        val area = toScreen(Point(previewSize.width, previewSize.height), rotation, scale, previewSize, true)
        // An empty array is never in the area. The bounds include both edges, and the panel's
        // height is taken off the bottom.
        return points.isNotEmpty() && points.all {
            val p = toScreen(it, rotation, scale, previewSize, false)
            p.x in 0..area.x && p.y in 0..(area.y - panelHeight)
        }
    }

    /** A dot marking [point] (a frame point) on the page. */
    @JvmStatic
    fun createPointView(context: Context?, point: Point, rotation: Int, scale: Float, previewSize: Size): ImageView {
        val p = toScreen(point, rotation, scale, previewSize, false)
        // Without a context the dot has size 0, so its margins fall on the point itself.
        val size = context?.resources?.getDimensionPixelSize(R.dimen.quick_setup_scan_point_size) ?: 0
        return ImageView(context).apply {
            setImageResource(R.drawable.quick_setup_scan_point)
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                // Half the size comes off each margin to centre the dot on the point.
                leftMargin = p.x - size / 2
                topMargin = p.y - size / 2
            }
        }
    }

    /** The frame point on the page; with [isSize] the frame's size on the page. */
    private fun toScreen(point: Point, rotation: Int, scale: Float, previewSize: Size, isSize: Boolean): Point {
        val turned = when (rotation) {
            // A 1920x1080 frame at rotation 90: the point (100, 200) turns to (1080 - 200, 100) =
            // (880, 100), and a scale of 2 puts it at (1760, 200).
            90 -> Point(if (isSize) point.y else previewSize.height - point.y, point.x)
            180 -> if (isSize) point else Point(previewSize.width - point.x, previewSize.height - point.y)
            270 -> Point(point.y, if (isSize) point.x else previewSize.width - point.x)
            else -> point
        }
        // toInt cuts off the fraction, so 880.7 becomes 880.
        return Point((turned.x * scale).toInt(), (turned.y * scale).toInt())
    }
}
