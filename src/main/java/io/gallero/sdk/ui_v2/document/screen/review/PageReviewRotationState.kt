/*
 * Drives a quarter-turn rotate-and-scale animation for one page preview and exposes the animated
 * angle and scale as Compose states. setContainerViewSize should run first: it reads the preview's
 * pixel bounds lazily and stores the scale to use when the page lies sideways. Each rotate adds 90
 * degrees, toggles the target scale between 1 and that stored value, cancels any running animation
 * and starts a paired animator from the current animated values. reset cancels any animation and
 * snaps both states back without animating.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.unit.IntSize
import androidx.core.net.toFile
import io.gallero.sdk.docprocessing.Page
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class PageReviewRotationState(
    val scope: CoroutineScope,
    private val pageIndex: Int = 0,
    private val page: Page,
    private val fileIOProcessor: FileIOProcessor
) {
    private var _imageSize: IntSize? = null

    // Reads only the preview's bounds once; falls back to 1x1 if the image can't be read.
    private suspend fun imageSize(): IntSize {
        if (_imageSize != null) return _imageSize!!
        withContext(Dispatchers.Default) {
            try {
                fileIOProcessor.readImage(page.documentPreviewFileUri.toFile(), options).let {
                    // The size is taken from the bounds written into options, not from the value
                    // returned by readImage.
                    _imageSize = IntSize(options.outWidth, options.outHeight)
                }
            } catch (_: Throwable) {
                _imageSize = IntSize(1, 1)
            }
        }
        return _imageSize!!
    }

    private suspend fun imageWidth(): Int = imageSize().width
    private suspend fun imageHeight(): Int = imageSize().height

    private var currentAnimationSet: AnimatorSet? = null

    private var viewRotation = 0f
    private var viewScale = 1f
    private var alteredImageScale = 0f

    private val _rotation: MutableFloatState = mutableFloatStateOf(0f)
    val rotation: State<Float> = _rotation
    private val _scale: MutableFloatState = mutableFloatStateOf(1f)
    val scale: State<Float> = _scale


    suspend fun setContainerViewSize(size: IntSize) {
        // The scale is computed once; later container sizes are ignored after it has become
        // positive.
        if (alteredImageScale > 0) return
        calculateImageRotationParams(size)
    }

    private suspend fun calculateImageRotationParams(containerViewSize: IntSize) {
        // Worked example: a 2000x1000 container with an 800x1200 image takes the first branch,
        // giving 1200/800 = 1.5. The range is 0.5..2, so the result stays 1.5.
        val currentImageScale =
            if (containerViewSize.height <= containerViewSize.width) {
                imageHeight().toFloat() / imageWidth().toFloat()
            } else {
                imageWidth().toFloat() / imageHeight().toFloat()
            }

        val containerViewScaleUp: Float =
            containerViewSize.width.toFloat() / containerViewSize.height
        val containerViewScaleDown: Float =
            containerViewSize.height.toFloat() / containerViewSize.width

        // The range runs from the container aspect ratio to its inverse, ordered so that coerceIn
        // gets a lower bound no greater than the upper bound.
        val scaleValueRange = min(containerViewScaleUp, containerViewScaleDown)
            .rangeTo(max(containerViewScaleUp, containerViewScaleDown))

        alteredImageScale = currentImageScale.coerceIn(scaleValueRange)
    }

    private fun animationSet(): AnimatorSet = AnimatorSet().apply {
        playTogether(
            constructRotationAnimation(),
            constructScaleAnimation(),
        )
        addListener(object : DefaultAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                // The set is recorded only once it starts, so rotate and reset can cancel
                // whichever set is currently running.
                currentAnimationSet = this@apply
            }

            override fun onAnimationEnd(animation: Animator) {
                currentAnimationSet = null
            }
        })
    }

    suspend fun rotate(pageIndex: Int = 0) {
        if (this.pageIndex != pageIndex) return
        // This alternates the target scale on each quarter turn, for example 1, 1.5, 1, 1.5 when
        // alteredImageScale is 1.5.
        viewScale = if (viewScale == 1f) alteredImageScale else 1f
        viewRotation += 90f
        // Cancelling leaves the states at their mid-animation values, so the new animators
        // continue from where the old ones stopped.
        currentAnimationSet?.let {
            currentAnimationSet = null
            it.cancel()
        }
        animationSet().start()
    }

    suspend fun reset() {
        currentAnimationSet?.let {
            currentAnimationSet = null
            it.cancel()
        }

        viewRotation = 0f
        viewScale = 1f

        // These assignments set the states directly, so the page jumps back to upright at full
        // size.
        _rotation.floatValue = 0f
        _scale.floatValue = 1f
    }

    /**
     * Starts from the current animated angle and ends at the target angle, which is never wrapped,
     * so it keeps growing by 90 per rotation.
     */
    private fun constructRotationAnimation() =
        ValueAnimator.ofFloat(_rotation.floatValue, viewRotation)
            .apply {
                duration = 275L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { _rotation.floatValue = it.animatedValue as Float }
            }

    private fun constructScaleAnimation(): ValueAnimator {
        val scaleFrom = _scale.floatValue
        val scaleTo = viewScale

        return ValueAnimator.ofFloat(_scale.floatValue, viewScale)
            .apply {
                duration = 275L
                // A growing scale gets a slight backswing before expanding, while a shrinking
                // scale eases out.
                interpolator =
                    if (scaleFrom < scaleTo) AnticipateInterpolator(0.15f)
                    else DecelerateInterpolator(1.1f)
                addUpdateListener { _scale.floatValue = it.animatedValue as Float }
            }
    }


    /**
     * Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
     */
    private val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }

    /**
     * Empty defaults let the listener in animationSet override only the start and end callbacks.
     */
    private abstract class DefaultAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
