/*
 * Clips a bitmap to a rectangle with separately set corner radii, for use as an image-loading
 * transformation. First, transform asks calculateOutputSize for the target pixel size. It then
 * scales the input so it covers that size, centers it and crops it, and paints it through a shader
 * into a rounded-rect path. The radii are checked once at construction. They feed cacheKey, equals
 * and hashCode, so transformations with equal radii count as the same.
 */
package transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.Px
import coil.decode.DecodeUtils
import coil.size.Scale
import coil.size.Dimension
import coil.size.Size
import coil.size.isOriginal
import coil.transform.Transformation
import kotlin.math.roundToInt

class RoundedCornersTransformation(
    @Px val topLeft: Float = 0f,
    @Px val topRight: Float = 0f,
    @Px val bottomLeft: Float = 0f,
    @Px val bottomRight: Float = 0f,
) : Transformation {
    init {
        // Negative radii are rejected with IllegalArgumentException, and so is NaN, because NaN >=
        // 0 is false.
        require(topLeft >= 0 && topRight >= 0 && bottomLeft >= 0 && bottomRight >= 0) {
            "All radii must be >= 0."
        }
    }

    constructor(@Px radius: Float) : this(radius, radius, radius, radius)

    /**
     * The key holds the class name and all four radii, so a cached result is reused only for
     * identical corner settings.
     */
    override val cacheKey = "${RoundedCornersTransformation::class.java.name}-$topLeft,$topRight,$bottomLeft,$bottomRight"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Calculate the output size.
        val (outputWidth, outputHeight) = calculateOutputSize(input, size)

        // Draw the rounded corners source bitmap to the output bitmap.
        val output = Bitmap.createBitmap(outputWidth, outputHeight, input.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output).apply {
            // CLEAR mode wipes the new bitmap to fully transparent, so the area outside the
            // rounded path has alpha 0.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        // Scale the input to fill the output bounds and center it inside them.
        val matrix = Matrix().apply {
            // FILL picks the larger of the two ratios, so the scaled input covers both output
            // dimensions and the overflow is cropped. Example: a 200x100 input into 100x100 gives
            // scale max(0.5, 1.0) = 1.0.
            val scale = DecodeUtils.computeSizeMultiplier(
                srcWidth = input.width,
                srcHeight = input.height,
                dstWidth = outputWidth,
                dstHeight = outputHeight,
                scale = Scale.FILL
            ).toFloat()
            // Centers the scaled image. Continuing the example, dx = (100 - 200*1.0)/2 = -50 and
            // dy = 0, so 50 px are cut from each side.
            val dx = (outputWidth - input.width * scale) / 2
            val dy = (outputHeight - input.height * scale) / 2
            setTranslate(dx, dy)
            // preScale after setTranslate means points are scaled first and then shifted by dx and
            // dy.
            preScale(scale, scale)
        }

        // Setup the bitmap shader.
        val shader = BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            // CLAMP repeats edge pixels if the scaled input fails to reach an output edge.
            setLocalMatrix(matrix)
        }
        paint.shader = shader

        // Draw the input into the output.
        val radii = floatArrayOf(topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft)
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // addRoundRect reads eight values as x/y pairs clockwise from top-left (top-left,
        // top-right, bottom-right, bottom-left), which is why each radius appears twice in that
        // order.
        val rectPath = Path().apply { addRoundRect(rect, radii, Path.Direction.CW) }
        canvas.drawPath(rectPath, paint)

        return output
    }

    fun calculateOutputSize(input: Bitmap, size: Size): Pair<Int, Int> {
        // With the original size, the output keeps the input's dimensions exactly.
        if (size.isOriginal) {
            return input.width to input.height
        }
        val width = size.width
        val height = size.height
        // When both sides are pixel values, they are used as-is, even if that changes the aspect
        // ratio.
        if (width is Dimension.Pixels && height is Dimension.Pixels) {
            return width.px to height.px
        }
        // A dimension that is not Dimension.Pixels is passed as Int.MIN_VALUE. Its negative ratio loses to
        // the other ratio under FILL. Example: 200x100 with only height 50 gives scale 0.5.
        val scale = DecodeUtils.computeSizeMultiplier(
            srcWidth = input.width,
            srcHeight = input.height,
            dstWidth = (size.width as? Dimension.Pixels)?.px ?: Int.MIN_VALUE,
            dstHeight = (size.height as? Dimension.Pixels)?.px ?: Int.MIN_VALUE,
            scale = Scale.FILL
        )
        // Both sides use the same factor, so the aspect ratio is kept. Example: 200x100 at 0.5
        // becomes 100x50.
        return (input.width * scale).roundToInt() to (scale * input.height).roundToInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is RoundedCornersTransformation
                && topLeft == other.topLeft
                && topRight == other.topRight
                && bottomLeft == other.bottomLeft
                && bottomRight == other.bottomRight
    }

    /**
     * Combines the four radii in the same order as equals, so equal transformations hash equally.
     */
    override fun hashCode() = 31 *
            (31 * (31 * topLeft.hashCode() + topRight.hashCode()) + bottomLeft.hashCode()) + bottomRight.hashCode()
}
