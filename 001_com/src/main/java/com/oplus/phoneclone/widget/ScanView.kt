/*
 * Draws a white line that sweeps from the top of the view to the bottom every two seconds,
 * repeating without end: startScan starts the animator, each frame stores its value and redraws,
 * and stopScan cancels it.
 */
package com.oplus.phoneclone.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The scan frame over the camera preview: a line that sweeps the frame while scanning.
 */
class ScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 4f
    }
    /**
     * Position of the line, from 0 (top) to 1 (bottom); with a height of 800, a fraction of 0.25
     * puts the line at y 200.
     */
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    fun startScan() {
        // Keeps repeated calls from restarting the sweep at the top.
        if (!animator.isStarted) {
            animator.start()
        }
    }

    fun stopScan() {
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Once the animator has been cancelled, the next draw leaves out the line.
        if (animator.isRunning) {
            val y = height * fraction
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
