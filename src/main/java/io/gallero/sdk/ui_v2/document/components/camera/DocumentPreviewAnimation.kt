/*
 * Animates a captured document image from the last detected polygon into a centered card, then
 * shrinks and fades it into a small preview rectangle while tinting the camera area. Init measures
 * the layout and collects the preview flow. Each non-null emission goes to onPreviewReady, which
 * launches runPreviewAnimation. That function sizes the card and calls animateTo, which runs two
 * AnimatorSets chained by a listener. The animators write currentPoints, backgroundAlpha and the
 * paint alpha, which PreviewOverlay reads to draw the bitmap mesh and the tinted box. If
 * updatePolygon was never called, the motion starts from the unit-square defaults.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.camera.animationCameraBoundsName
import io.gallero.sdk.ui_v2.common.camera.animationPreviewRectName
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Capture feedback that animates the captured document from its last detected polygon to a
 * centered card and then into the small preview area.
 */
class DocumentPreviewAnimation(
    val overlayColor: Color,
    val preview: SharedFlow<PreviewBitmap?>,
    val coroutineScope: CoroutineScope,
    val onPreviewEnded: () -> Unit,
) : PolygonOverlayExtension, CaptureFeedbackLayout {

    /**
     *   ---1----2---
     *   |     /    |
     *   |   /      |
     *   |  /       |
     *   | /        |
     *   --4----3--
     */
    private fun getDefaultArray() = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

    /**
     * Compose state, so assigning it recomposes PreviewOverlay; null removes the image canvas.
     */
    internal var croppedImage: Bitmap? by mutableStateOf(null)
    /**
     * Padding in pixels, set from 24dp on every Init composition, that keeps the centered card
     * away from the camera edges.
     */
    private var imagePadding: Float = 0f
    /**
     * Framework paint shared by the mesh drawing and animateImageAlpha; animateTo resets its alpha
     * before each run.
     */
    val bitmapMeshPaint = Paint()
        .apply {
            isAntiAlias = true
        }.asFrameworkPaint()

    /**
     * Drawn polygon as four x,y pairs, clockwise from top-left as in the diagram; each coordinate
     * is overwritten in place by its own animator.
     */
    private var currentPoints = getDefaultArray()
    /**
     * Latest detector polygon, kept without coordinatesOffset, which is added only when an
     * animation starts.
     */
    private var lastKnownPolygon = getDefaultArray()
    internal var startPoints = getDefaultArray()
    /**
     * Mutated in place by setTargetFrom, so anything holding this same array sees the new target.
     */
    internal var targetPoints = getDefaultArray()
    /**
     * Compose state from 0 to 1, multiplied into overlayColor's alpha for the tinted box.
     */
    private var backgroundAlpha by mutableStateOf(0f)
    private var animationContainerRect: Rect = Rect(0f, 0f, 1f, 1f)
    /**
     * Window bounds of the camera taken from metadata; its size drives both the card fit and the
     * overlay box, and it stays 1x1 px until measured.
     */
    private var cameraContainerRect: Rect = Rect(0f, 0f, 1f, 1f)
    /**
     * Preview rectangle expressed relative to the camera's top-left corner, used as the final
     * target.
     */
    internal var smallPreviewCoordinates: Rect = Rect(0f, 0f, 1f, 1f)
    /**
     * Container origin minus camera origin, added to detector points so they line up with the
     * container.
     */
    private var coordinatesOffset: Offset = Offset.Zero

    @Composable
    override fun Init() {
        val density = LocalDensity.current
        val metadata = LocalAnimationMetadata.current

        Box(
            Modifier
                .fillMaxSize()
                .onPlaced { coords ->
                    val cameraRect = metadata[animationCameraBoundsName] as Rect?
                    if (cameraRect != null) {
                        // boundsInWindow is in the same window space as the metadata rects, so
                        // subtracting them is valid; without a camera rect, nothing is updated.
                        val rect = coords.boundsInWindow()
                        animationContainerRect = rect
                        coordinatesOffset = Offset(
                            rect.left - cameraRect.left,
                            rect.top - cameraRect.top
                        )
                        cameraContainerRect = cameraRect
                        (metadata[animationPreviewRectName] as Rect?)?.let {
                            // Reduces to it minus cameraRect's origin, e.g. it.left 300, rect.left
                            // 20, cameraRect.left 0 gives (300 - 20) + 20 = 300.
                            smallPreviewCoordinates = Rect(
                                (it.left - rect.left) + coordinatesOffset.x,
                                (it.top - rect.top) + coordinatesOffset.y,
                                (it.right - rect.left) + coordinatesOffset.x,
                                (it.bottom - rect.top) + coordinatesOffset.y
                            )
                        }
                    }
                }
        )
        imagePadding = with(density) { 24.dp.toPx() }
        // The constant key starts collection once per entry into composition and cancels it on
        // exit; null emissions are skipped.
        LaunchedEffect("Frame Processing") {
            preview.onEach {
                if (it != null) {
                    onPreviewReady(it)
                }
            }.launchIn(this)
        }
    }

    override fun updatePolygon(points: FloatArray) {
        // Copied so later changes to the caller's array do not move the start polygon.
        lastKnownPolygon = points.copyOf()
    }

    /**
     * drawBitmapMesh with a 1x1 mesh takes vertices row by row (top-left, top-right, bottom-left,
     * bottom-right), so the last two clockwise pairs are swapped; the default square gives 0,0,
     * 1,0, 0,1, 1,1.
     */
    private fun getMesh(): FloatArray {
        return floatArrayOf(
            currentPoints[0], currentPoints[1],
            currentPoints[2], currentPoints[3],
            currentPoints[6], currentPoints[7],
            currentPoints[4], currentPoints[5],
        )
    }

    internal fun onPreviewReady(preview: PreviewBitmap?) {
        croppedImage = preview?.bitmap
        croppedImage?.let {
            coroutineScope.launch { runPreviewAnimation(it) }
        }
    }

    /**
     * Fits the bitmap inside the camera container less padding on every side, then centers it.
     */
    private suspend fun runPreviewAnimation(bitmap: Bitmap) {
        val containerWidth = cameraContainerRect.width
        val containerHeight = cameraContainerRect.height
        val availableWidth = containerWidth - (imagePadding * 2)
        val availableHeight = containerHeight - (imagePadding * 2)
        val (cardWidth, cardHeight) = fitImage(
            width = bitmap.width.toFloat(),
            height = bitmap.height.toFloat(),
            maxWidth = availableWidth,
            maxHeight = availableHeight
        )
        // The negated comparisons also catch NaN: a 0x0 bitmap gives a NaN ratio and a NaN width,
        // and a container under 48 px gives negative space, so the run ends at once.
        if (!(cardWidth > 0) || !(cardHeight > 0) || !(containerWidth > 0) || !(containerHeight > 0)) {
            croppedImage = null
            onPreviewEnded()
            return
        }

        // Example: container 1080x1920 and padding 24 give 1032x1872; a 1000x1400 bitmap (ratio
        // 0.714 > 0.551) becomes 1032x1444.8, so the rect is (24, 237.6, 1056, 1682.4).
        val left = (containerWidth - cardWidth) / 2
        val top = (containerHeight - cardHeight) / 2
        animateTo(
            Rect(
                left,
                top,
                containerWidth - left,
                containerHeight - top,
            )
        )
    }

    private suspend fun fitImage(
        width: Float, height: Float,
        maxWidth: Float, maxHeight: Float
    ): Pair<Float, Float> {
        // The side whose limit is tighter for this aspect ratio is set to its maximum, and the
        // other side follows from the ratio.
        val ratioBitmap = width / height
        return if (ratioBitmap > (maxWidth / maxHeight)) {
            maxWidth to (maxWidth / ratioBitmap)
        } else {
            (maxHeight * ratioBitmap) to maxHeight
        }
    }

    /**
     * Even indices are x and odd indices are y, matching the pair layout of the point arrays.
     */
    private fun applyOffset(points: FloatArray, offset: Offset): FloatArray {
        return points.mapIndexed { index, value ->
            value + if (index % 2 == 0) offset.x else offset.y
        }.toFloatArray()
    }

    private suspend fun animateTo(
        rectToAnimateTo: Rect,
    ) {
        setTargetFrom(rectToAnimateTo)

        startPoints = applyOffset(lastKnownPolygon.copyOf(), coordinatesOffset)
        // Restores full opacity, because the previous run's final stage faded the paint to 0.
        bitmapMeshPaint.alpha = 255

        // First stage: the polygon moves onto the card while the tint rises 0 to 0.5 to 1.
        animateToTargetPoly(
            documentUpAnimationDuration,
            animateBackground(0f, .5f, 1f),
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    // Holds the card for one documentPreviewAnimationDuration, retargets, waits
                    // again, then starts the shrink stage.
                    coroutineScope.launch {
                        delay(documentPreviewAnimationDuration)

                        // Must be a copy: setTargetFrom rewrites targetPoints in place, and an
                        // alias would make start equal target, so nothing would move.
                        startPoints = targetPoints.copyOf()
                        setTargetFrom(smallPreviewCoordinates)
                        delay(documentPreviewAnimationDuration)

                        // Second stage: the card moves onto the small preview while the tint falls
                        // back to 0 and the image stays opaque for the first half, then fades out.
                        animateToTargetPoly(
                            documentJinnyAnimationDuration,
                            animateBackground(1f, .5f, 0f),
                            animateImageAlpha(1f, 1f, 0f)
                        ).apply {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {

                                }

                                // Clearing the image removes the canvas before the caller is told
                                // the preview is over.
                                override fun onAnimationEnd(animation: Animator) {
                                    croppedImage = null
                                    onPreviewEnded()
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                }
                            })
                        }.start()
                    }
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
        }.start()
    }

    /**
     * ofFloat without a target acts as a plain value animator; multiple values become evenly
     * spaced keyframes.
     */
    internal fun animateBackground(vararg values: Float): ValueAnimator {
        return ObjectAnimator.ofFloat(*values).apply {
            addUpdateListener { backgroundAlpha = it.animatedValue as Float }
        }
    }

    internal fun animateImageAlpha(vararg values: Float): ValueAnimator {
        return ObjectAnimator.ofFloat(*values).apply {
            // Maps the animated 0..1 fraction to the paint's 0..255 alpha.
            addUpdateListener { bitmapMeshPaint.alpha = ((it.animatedValue as Float) * 255).toInt() }
        }
    }

    /**
     * Writes the corners clockwise from top-left, the same order as the diagram and currentPoints.
     */
    internal fun setTargetFrom(rectToAnimateTo: Rect) {
        targetPoints[0] = rectToAnimateTo.left // x1
        targetPoints[1] = rectToAnimateTo.top  // y1
        targetPoints[2] = rectToAnimateTo.right // x2
        targetPoints[3] = rectToAnimateTo.top   // y2
        targetPoints[4] = rectToAnimateTo.right // x3
        targetPoints[5] = rectToAnimateTo.bottom// y3
        targetPoints[6] = rectToAnimateTo.left  // x4
        targetPoints[7] = rectToAnimateTo.bottom// y4
    }

    /**
     * Builds eight coordinate animators plus the extras and plays them together under the set's
     * duration and interpolator; each start value is read from startPoints when the set is built.
     */
    internal fun animateToTargetPoly(duration: Long, vararg otherAnimators: ValueAnimator): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                startPoints
                    .asSequence()
                    .mapIndexed { i, value ->
                        ObjectAnimator.ofFloat(
                            *floatArrayOf(
                                value,
                                targetPoints[i]
                            )
                        ).apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                currentPoints[i] = value
                            }
                        }
                    }
                    .plus(otherAnimators)
                    .toList()
            )
            interpolator = AccelerateDecelerateInterpolator()

            this.duration = duration
        }
    }

    @Composable
    override fun PreviewOverlay() {
        val density = LocalDensity.current
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .size(
                        width = with(density) { cameraContainerRect.width.toDp() },
                        height = with(density) { cameraContainerRect.height.toDp() }
                    )
                    .background(overlayColor.copy(alpha = overlayColor.alpha * backgroundAlpha)),
                contentAlignment = Alignment.Center
            ) {
            }
            croppedImage?.let {
                Canvas(Modifier.fillMaxSize()) {
                    val points = getMesh()
                    this.drawIntoCanvas { canvas ->
                        canvas.withSave {
                            // One mesh cell needs (1+1)x(1+1) = 4 vertices, the 8 floats getMesh
                            // returns; the offsets are 0 and there are no per-vertex colors.
                            val meshWidth = 1
                            val meshHeight = 1

                            canvas.nativeCanvas.drawBitmapMesh(
                                it,
                                meshWidth,
                                meshHeight,
                                points,
                                0,
                                null,
                                0,
                                bitmapMeshPaint
                            )
                        }
                    }
                }
            }
        }
    }
}
