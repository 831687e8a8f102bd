/*
 * Draws the auto-snap countdown as a stroke that grows along the detected document polygon. The
 * snapping controller's callbacks drive two animators that advance a shared progress value on a 0
 * to 1000 scale. The first animator runs up to 950 over the time the controller reports. The
 * second runs from 950 to 1000 and blocks new detections while it runs. DrawTop turns the progress
 * into a dashed stroke covering that fraction of the polygon's length.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.core.animation.doOnEnd
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.document.DocumentAutoSnappingController
import kotlinx.coroutines.launch

internal class ProgressPolygonAnimation(
    private val controller: DocumentAutoSnappingController,
    private val getPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    private val autoSnapProgressEnabled: State<Boolean>
) : AutoSnapPolygonExtension, PolygonOverlayExtension {
    private var autoSnappingBackgroundAlpha = 0
    // Progress on a 0 to 1000 scale; DrawTop draws nothing while it is 0.
    internal var autoSnappingProgress = 0
    // True from the start of the final stage until it or a cancel resets it, and also set when
    // progress display is off; ignoreNewDetections() reports it.
    private var ignoreNewDetections = false
    private val autoSnappingProgressPath = Path()
    // autoSnappingProgress divided by 1000, so 950 gives 0.95 of the outline; cancelling does not
    // reset it.
    internal var pathProgress = 0F

    @Composable
    override fun Init() {
        val view = LocalView.current

        // Final stage of the progress (950 -> 1000), started once the snapping progress has finished
        val autoSnappingFinalizeState = ObjectAnimator
            .ofInt(950, 1000)
            .apply {
                // Integer division keeps the alpha at 0 until progress reaches exactly 1000, then
                // makes it 1; for example 975 gives 25 / 50 = 0.
                interpolator = DecelerateInterpolator()
                this.duration = 2000
                addUpdateListener(
                    ValueAnimator.AnimatorUpdateListener {
                        if (autoSnapProgressEnabled.value) {
                            autoSnappingProgress = it.animatedValue as Int
                            pathProgress = autoSnappingProgress / 1000F
                            autoSnappingBackgroundAlpha = (autoSnappingProgress - 950) / 50
                        }
                    }
                )
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        // Resets only if the stage moved past 950, so it clears the lock set when
                        // the stage started.
                        if (autoSnappingProgress > 950) {
                            ignoreNewDetections = false
                            autoSnappingProgress = 0
                        }
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }

                })
            }

        // Snapping progress up to 950; its duration is set by the controller
        val autoSnappingState = remember {
            // This animator is kept across recompositions with remember, unlike the final-stage
            // animator above it.
            ObjectAnimator.ofInt(950).apply {
                interpolator = AccelerateDecelerateInterpolator()
                this.addUpdateListener { animation ->
                    if (autoSnapProgressEnabled.value) {
                        autoSnappingProgress = animation.animatedValue as Int
                        pathProgress = autoSnappingProgress.toFloat() / 1000F
                    }
                }
                // doOnEnd also fires when the animator is cancelled, so a cancel can start the
                // final stage here unless that stage is already running.
                doOnEnd {
                    if (!autoSnappingFinalizeState.isRunning && autoSnapProgressEnabled.value) {
                        // Prevent new detections while the final animation runs
                        ignoreNewDetections = true
                        autoSnappingFinalizeState.start()
                    }
                }
            }
        }

        // Order matters: the snapping cancel may start the final stage through its end listener,
        // so that stage is cancelled next. The flag and progress are reset last, after both end
        // listeners have run.
        fun cancelPolygonAnimations() {
            autoSnappingState.cancel()
            autoSnappingFinalizeState.cancel()
            ignoreNewDetections = false
            autoSnappingProgress = 0
        }

        val coroutineScope = rememberCoroutineScope()

        LaunchedEffect("setCallback") {
            controller.stateListener = object : IAutoSnappingController.AutoSnappingStateListener {
                override fun onAutoSnappingFinished() {
                    // Each callback is relaunched on the composition's coroutine scope, so the
                    // animators are touched from that scope and not from the callback's caller.
                    coroutineScope.launch {
                        Log.d("AutoSnapping", "onAutoSnappingFinished")

                        cancelPolygonAnimations()
                    }
                }

                override fun onAutoSnappingIn(ms: Long) {
                    coroutineScope.launch {
                        // A new countdown starts only when neither stage is running, so repeated
                        // calls during a countdown are ignored.
                        if (!autoSnappingState.isRunning && !autoSnappingFinalizeState.isRunning) {
                            if (autoSnapProgressEnabled.value) {
                                // The countdown length in milliseconds becomes the duration for
                                // the climb to 950.
                                autoSnappingState.duration = ms
                                autoSnappingState.start()
                            }
                        }
                    }
                }

                override fun onAutoSnappingCanceled() {
                    coroutineScope.launch {
                        cancelPolygonAnimations()
                    }
                }
            }
        }
        // The effect is keyed on the State holder itself, not its value; when it runs with
        // progress display off, both stages stop and new detections are ignored.
        LaunchedEffect(autoSnapProgressEnabled) {
            if (!autoSnapProgressEnabled.value) {
                autoSnappingState.cancel()
                autoSnappingFinalizeState.cancel()
                ignoreNewDetections = true
            }
        }
    }

    override fun DrawScope.DrawTop(path: Path, width: Int, height: Int) {
        // The polygon path is measured on every draw, so the stroke follows the current polygon
        // shape.
        if (polygonStyle.drawPolygon) {
            autoSnappingProgressPath.reset()
            val pm = PathMeasure()
            pm.setPath(path, false)
            val length = pm.length
            // Since pathProgress is not cleared on cancel, this check is what leaves the progress
            // path empty after a reset.
            if (autoSnappingProgress > 0) {
                autoSnappingProgressPath.addPath(path)
                autoSnappingProgressPath.relativeLineTo(0F, 0F)
            }
            // The corner effect rounds the outline first, then the dash shows pathProgress ×
            // length of it with a gap of the full length. For example, with length 400 and
            // progress 500, a 200 dash and a 400 gap stroke half the outline, offset by
            // cornerRadius.
            drawPath(
                autoSnappingProgressPath,
                polygonStyle.strokeColor,
                style = Stroke(
                    width = polygonStyle.strokeWidth,
                    pathEffect = PathEffect.chainPathEffect(
                        PathEffect.dashPathEffect(
                            floatArrayOf(pathProgress * length, length),
                            polygonStyle.cornerRadius
                        ),
                        PathEffect.cornerPathEffect(polygonStyle.cornerRadius)
                    )
                )
            )
        }
    }


    // Starts as the default style and is replaced when initAppearance runs.
    internal var polygonStyle = defaultPolyStyle

    override fun ignoreNewDetections(): Boolean {
        return ignoreNewDetections
    }

    override fun initAppearance() {
        // getPolygonStyle defaults to returning its argument unchanged, so without a custom mapper
        // the default style is kept.
        polygonStyle = getPolygonStyle(defaultPolyStyle)
    }
}
