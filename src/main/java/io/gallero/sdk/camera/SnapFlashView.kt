/*
 * Shows a white flash over the view that fades from 0.9 alpha to zero on a non-bouncy,
 * low-stiffness spring, then hides itself. The spring animator is built lazily on first play or
 * cancel. Both playSelf and cancel post their work to the view's message queue, so the animator is
 * only touched on the UI thread. When the spring ends, whether it finished or was cancelled, the
 * end listener sets the view back to GONE.
 */
package io.gallero.sdk.camera

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class SnapFlashView(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Kept as a Lazy so the animator is bound to this view only on first use.
     */
    private val snapAnimatorLazy = lazy { createSnapAnimator(this) }
    private val snapAnimator by snapAnimatorLazy

    init {
        visibility = GONE
        setBackgroundColor(Color.WHITE)
    }

    fun cancel() {
        post { cancelSnapAnimation(this) }
    }

    fun playSelf() {
        post { startSnapAnimation(this) }
    }

    companion object {

        private fun createSnapAnimator(snapFlashView: SnapFlashView) =
            SpringAnimation(
                snapFlashView,
                DynamicAnimation.ALPHA,
                0f
            ).apply {
                spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
                spring.stiffness = SpringForce.STIFFNESS_LOW
                addEndListener { animation, canceled, value, velocity ->
                    onSpringEnd(snapFlashView, animation, canceled, value, velocity)
                }
            }

        private fun startSnapAnimation(snapFlashView: SnapFlashView) {
            snapFlashView.apply {
                // Cancelling runs the end listener, which sets GONE, so VISIBLE must be set after
                // this to keep a restarted flash on screen.
                snapAnimator.cancel()
                snapAnimator.setStartVelocity(0f)
                alpha = 0.9f

                visibility = VISIBLE

                snapAnimator.animateToFinalPosition(0f)
            }
        }

        private fun cancelSnapAnimation(snapFlashView: SnapFlashView) {
            snapFlashView.snapAnimator.cancel()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSpringEnd(
            snapFlashView: SnapFlashView,
            animation: DynamicAnimation<*>,
            canceled: Boolean,
            value: Float,
            velocity: Float
        ) {
            snapFlashView.visibility = GONE
            if (!canceled) {
                animation.cancel()
            }
        }
    }
}
