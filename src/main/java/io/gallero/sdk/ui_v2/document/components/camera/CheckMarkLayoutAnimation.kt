/*
 * Shows a brief confirmation overlay after a capture. Each non-null preview fades a shared alpha
 * state from 0 to 1, holds it, fades it back to 0, then calls onPreviewEnded. Init must be
 * composed for any of this to run: it collects the preview flow and reads the camera bounds from
 * the animation metadata. PreviewOverlay reads that alpha and those bounds to draw a tinted box
 * with a check mark at the top-left of its parent. alphaAnimator turns animator frames into alpha
 * updates.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.animation.doOnEnd
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.camera.animationCameraBoundsName
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Implementation of the [CaptureFeedbackLayout] component that is used to render the check mark animation in the Camera Screen.
 */
class CheckMarkLayoutAnimation(
    val coroutineScope: CoroutineScope,
    val config: PageSnapCheckMarkAnimation,
    val preview: SharedFlow<PreviewBitmap?>,
    val onPreviewEnded: () -> Unit
) : PolygonOverlayExtension, CaptureFeedbackLayout {

    // state to control visibility of check mark animation layout
    private var alpha = mutableStateOf(0.0f)

    /**
     * Placeholder 1×1 px bounds, kept until the metadata supplies a camera rect.
     */
    private var parentViewRect = Rect(0f, 0f, 1f, 1f)

    @Composable
    override fun Init() {
        LocalAnimationMetadata.current.also { map ->
            Box(modifier = Modifier
                .fillMaxSize()
                .onPlaced {
                    // If the metadata has no camera bounds entry, the previously known rect is
                    // kept.
                    parentViewRect = (map[animationCameraBoundsName] as Rect?) ?: parentViewRect
                }
            )
        }
        // fade the overlay in on every new preview, then fade it out after a delay
        LaunchedEffect("CheckMark") {
            // Null emissions are ignored, so they neither hide nor reset an overlay already
            // showing.
            preview.onEach { preview ->
                if (preview != null) {
                    val showAnimator = alphaAnimator(0.0f, 1.0f).apply {
                        doOnEnd {
                            // The hide phase runs in the class's scope, not the LaunchedEffect's,
                            // so it can still finish after Init leaves composition.
                            coroutineScope.launch {
                                // The overlay stays fully opaque for this delay before fading out.
                                delay(delayAnimationDuration)
                                val hideAnimator = alphaAnimator(1.0f, 0.0f).apply {
                                    // The callback fires only after the fade-out completes.
                                    doOnEnd { onPreviewEnded() }
                                }
                                hideAnimator.start()
                            }
                        }
                    }
                    showAnimator.start()
                }
            }.launchIn(this)
        }
    }

    @Composable
    override fun PreviewOverlay() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val density = LocalDensity.current
            // The configured color's own alpha is scaled by the animated alpha; for example, 0.5
            // at an animated 0.4 gives 0.2.
            val color = config.overlayColor.colorOrPalette()
            Box(
                modifier = Modifier
                    .size(
                        width = with(density) { parentViewRect.width.toDp() },
                        height = with(density) { parentViewRect.height.toDp() }
                    )
                    .background(color.copy(alpha = color.alpha * alpha.value)),
                contentAlignment = Alignment.Center
            ) {
                // The check mark is removed from composition once the fade-out reaches zero.
                if (alpha.value > 0f) {
                    AnimatedCheckMark(
                        modifier = Modifier.size(100.dp),
                        color = config.checkMarkColor.colorOrPalette(),
                        backgroundColor = config.checkMarkBackgroundColor.colorOrPalette()
                    )
                }
            }
        }
    }

    /**
     * Fade-in and fade-out both use upAnimationDuration; the values are the keyframes, for example
     * 0 then 1.
     */
    fun alphaAnimator(vararg values: Float): ValueAnimator =
        ObjectAnimator.ofFloat(*values).apply {
            duration = upAnimationDuration
            // Each frame writes the snapshot state, which recomposes PreviewOverlay with the new
            // alpha.
            addUpdateListener { updatedAnimation ->
                alpha.value = updatedAnimation.animatedValue as Float
            }
        }
}
