/*
 * Draws a translucent black rectangle over the whole view, with its opacity driven by one shared
 * integer animator running between 0 and ANIMATION_MAX_VALUE. startProgressAnimation and
 * stopProgressAnimation post fadeIn and fadeOut onto the view's message queue. Both reconfigure
 * that one animator, whose update listener stores each value in progressAlpha and invalidates so
 * onDraw repaints. Fade-in uses a bounce or a linear curve, chosen by the use_bounce_interpolator
 * attribute; fade-out is a short linear ramp back to zero.
 */
package io.gallero.sdk.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator

import io.gallero.sdk.base.R

class FadeAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(
    context,
    attrs
) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private var progressAlpha = 0
    /**
     * Built while width and height are still zero; onMeasure and onLayout reset it to the real
     * size.
     */
    private val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    private val bounceInterpolator = BounceInterpolator()
    private val linearInterpolator = LinearInterpolator()
    var useBounceInterpolator = true
    private val animator: ValueAnimator

    init {
        val attributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.FadeAnimationView, 0, 0)
        try {
            useBounceInterpolator =
                attributes.getBoolean(R.styleable.FadeAnimationView_use_bounce_interpolator, true)
        } finally {
            attributes.recycle()
        }
        // Built with a single value; fadeIn and fadeOut replace the range, duration and
        // interpolator before each start.
        animator = ObjectAnimator.ofInt(ANIMATION_MAX_VALUE).apply {
            addUpdateListener { updateProgressAlpha(it) }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progressAlpha > 0) {
            // Scales progress to at most MAX_ALPHA, e.g. progressAlpha 50 gives 150 * 50 / 100 =
            // 75.
            paint.alpha = MAX_ALPHA * progressAlpha / ANIMATION_MAX_VALUE
            canvas.drawRect(bounds, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    private fun updateProgressAlpha(animator: ValueAnimator) {
        // Updates that arrive while the view is not visible are dropped, so progressAlpha keeps
        // its last drawn value.
        if (visibility == View.VISIBLE) {
            progressAlpha = animator.animatedValue as Int
            invalidate()
        }
    }

    fun startProgressAnimation() {
        // Posting defers the work to the view's queue, so the animator is touched on the UI
        // thread.
        post { fadeIn() }
    }

    fun stopProgressAnimation() {
        post { fadeOut() }
    }

    private fun fadeOut() {
        animator.cancel()
        // The fade-out starts from the current opacity, so a half-faded overlay ramps down from
        // where it is.
        if (progressAlpha > 0) {
            animator.apply {
                duration = ANIMATION_UNFADE_DURATION
                interpolator = linearInterpolator
                setIntValues(progressAlpha, 0)
            }.start()
        }
        invalidate()
    }

    private fun fadeIn() {
        // While any run is in progress, including a fade-out, the call does nothing and never
        // restarts the animation.
        if (!animator.isRunning) {
            animator.duration =
                if (useBounceInterpolator) ANIMATION_DURATION else ANIMATION_LINEAR_DURATION
            animator.setIntValues(0, ANIMATION_MAX_VALUE)
            animator.interpolator =
                if (useBounceInterpolator) bounceInterpolator else linearInterpolator
            animator.start()
        }
    }

    companion object {
        const val ANIMATION_MAX_VALUE = 100
        const val ANIMATION_DURATION = 3_000L
        const val ANIMATION_LINEAR_DURATION = 500L
        const val ANIMATION_UNFADE_DURATION = 100L
        const val MAX_ALPHA = 150
    }
}
