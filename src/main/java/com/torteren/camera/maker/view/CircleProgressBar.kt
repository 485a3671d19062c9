/*
 * Draws a circular progress ring that runs clockwise from near 12 o'clock, colored by a sweep
 * gradient from orange to red. onMeasure records the view size and fits the arc inside it, inset
 * by the stroke width. Setting progress computes the sweep angle and rebuilds the gradient around
 * the view center. onDraw paints the arc once a size is known, and negative progress hides the
 * view.
 */
package com.torteren.camera.maker.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.torteren.camera.maker.R
import ui.dpToPx

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs, 0) {

    companion object {
        private const val MAX_PERCENTAGE = 100f
    }

    private var sweepAngle = 0f
    private val paint = Paint()
    /**
     * Three dp in pixels, used as both the stroke width and the arc inset.
     */
    private val strokeInset = dpToPx(3f)
    private val arcBounds = RectF(strokeInset, strokeInset, 0f, 0f)
    private val progressColors: IntArray by lazy {
        intArrayOf(
            ResourcesCompat.getColor(resources, R.color.orange_ffa24c, null),
            ResourcesCompat.getColor(resources, R.color.red_ff474c, null)
        )
    }
    private var hasSize = false
    private var viewWidth = -1
    private var viewHeight = -1

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeInset
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (hasSize) {
            // -88 degrees is just past 12 o'clock (-90). The false argument keeps the arc an open
            // stroke, with no lines drawn to the center.
            canvas.drawArc(arcBounds, -88f, sweepAngle, false, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        viewHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        hasSize = viewHeight != -1 && viewWidth != -1
        arcBounds.right = viewWidth - strokeInset
        arcBounds.bottom = viewHeight - strokeInset
    }

    /**
     * Set the progress
     *
     * @param progress Set value 0-100 to display. Set -1 to hide the CircleProgressBar.
     */
    var progress = 0
        set(progress) {
            field = progress
            if (progress < 0) {
                visibility = GONE
                return
            }
            visibility = VISIBLE

            // 100 draws the full circle; above it progress wraps modulo 100, e.g. 150 draws the same as 50.
            val realProgress = (if (progress > 100) progress % 100 else progress).toFloat()

            // Set the angle of the arc to go clockwise from 12 O'clock.
            sweepAngle = 360f / MAX_PERCENTAGE * realProgress

            //set colors according to progress
            val percentage = realProgress / MAX_PERCENTAGE
            val pos = floatArrayOf(0f, percentage)
            // The gradient positions [0, percentage] spread the colors over only the drawn part.
            // For example, progress 25 gives a 90-degree sweep that reaches red at a quarter turn.
            val shader: Shader = SweepGradient(viewWidth / 2f, viewHeight / 2f, progressColors, pos)
            val matrix = Matrix()
            // SweepGradient starts at 3 o'clock, so rotating it -90 degrees about the center moves
            // its start to 12 o'clock to match the arc.
            matrix.setRotate(-90f, viewWidth / 2f, viewHeight / 2f)
            shader.setLocalMatrix(matrix)
            paint.shader = shader

            invalidate()
        }
}
