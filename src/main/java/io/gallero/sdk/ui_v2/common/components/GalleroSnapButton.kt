/*
 * Draws a circular capture button in Compose: a stroked ring arc around an optional filled inner
 * disc, which scales up while pressed. One infinite transition drives two clocks. The first spins
 * the ring's start angle continuously. The second loops from 0 to 2, so the ring grows and then
 * shrinks while animating is true. Pointer events set a shared isPressed state that feeds the
 * scale animation, and both the clickable modifier and the ACTION_UP branch invoke onClick. Dp
 * sizes are converted to pixels during composition and then read inside the draw lambda.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.MotionEvent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import kotlin.math.min

/**
 * A circular snap button with animated rings and pulse effect.
 *
 * @param modifier Modifier to be applied to the button.
 * @param fillColor The fill color of the inner circle.
 * @param ringColor The color of the animated ring arc around the button.
 * @param enabled Enables or disables the button.
 * @param snapDurationMillis Duration of the animated arc ring in milliseconds.
 * @param strokeWidth Width of the animated arc ring stroke.
 * @param gapWidth Gap between the circle and the animated ring.
 * @param sweepAngle Sweep angle of the animated ring arc in degrees.
 * @param startAngle Start angle of the animated ring arc in degrees.
 * @param idleScale Default scale factor of the button.
 * @param onClick Callback invoked when the button is tapped.
 */
@Composable
fun GalleroSnapButton(
    modifier: Modifier,
    enabled: Boolean,
    autoSnap: Boolean,
    animating: Boolean = false,
    fillColor: Color = alphaDimIf(MaterialTheme.colors.onPrimary, !enabled),
    ringColor: Color = alphaDimIf(MaterialTheme.colors.onPrimary, !enabled),
    snapDurationMillis: Int = 3000,
    autoSnapDurationMillis: Int = 1000,
    strokeWidth: Dp = 2.dp,
    gapWidth: Dp = 4.dp,
    sweepAngle: Float = 300f,
    startAngle: Float = 45f,
    pulseScaleTo: Float = 1.09f,
    idleScale: Float = 1.00f,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Both looping values run whatever the flags are; only the draw code decides which of them
    // affects the picture.
    val infiniteTransition = rememberInfiniteTransition("snap_button_animation")
    // Linear fraction from 0 to 1 over snapDurationMillis that restarts at 0. Multiplied by 360,
    // it turns the arc once per cycle, so at 0.25 with startAngle 45 the arc starts at 135
    // degrees.
    val animatedAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = snapDurationMillis,
                easing = LinearEasing
            )
        ),
        label = ""
    )

    // Loops from 0 to 2 over autoSnapDurationMillis with FastOutSlowInEasing. Values up to 1 grow
    // the ring and values above 1 shrink it, as traced in the sweep computation below.
    val autoSnapAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = autoSnapDurationMillis,
                easing = FastOutSlowInEasing
            )
        ),
        label = ""
    )

    // Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, only while enabled.
    var isPressed by remember {
        mutableStateOf(false)
    }
    // Animates toward pulseScaleTo while pressed and back to idleScale on release, so with the
    // defaults a press grows the button by 9 percent.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) pulseScaleTo else idleScale,
        label = ""
    )
    // Semantics and clickable are applied before scale, and the interop filter receives raw
    // MotionEvents for the scaled node.
    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                this.testTag = "SNAP_BUTTON"
                this.contentDescription = contentDescription ?: ""
                this.role = Role.Button
                this.testTagsAsResourceId = true
            }
            .clickable(enabled = enabled) { onClick() }
            .scale(scale)
            .pointerInteropFilter {
                // While disabled, events change nothing but are still reported as consumed,
                // because the lambda returns true in every case.
                if (enabled) {
                    when (it.action) {
                        MotionEvent.ACTION_DOWN -> isPressed = true
                        MotionEvent.ACTION_CANCEL -> isPressed = false
                        MotionEvent.ACTION_UP -> {
                            // Runs on every ACTION_UP without checking whether the pointer is
                            // still inside the button, and then ends the pulse.
                            onClick()
                            isPressed = false
                        }
                    }
                }
                return@pointerInteropFilter true
            },
    ) {
        // Converts the dp sizes to pixels using the current density, so the draw lambda can work
        // in pixels.
        val density = LocalDensity.current
        val strokeWidthPx = with(density) {
            strokeWidth.toPx()
        }
        val gapWidthPx = with(density) {
            gapWidth.toPx()
        }
        // Worked geometry for a 60 by 60 px canvas with a 2 px stroke and a 4 px gap. The inner
        // disc radius is 30 - 6 = 24. The arc box is (30 - 2) * 2 = 56 px square, offset by (60 -
        // 56) / 2 = 2 px, and the stroke is centred on a 28 px radius.
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = {
                val buttonSize = min(size.width, size.height)
                val innerCircleRadius = (min(size.width, size.height) / 2) - (strokeWidthPx + gapWidthPx)
                val arcSize = Size(
                    width = (buttonSize / 2 - strokeWidthPx) * 2,
                    height = (buttonSize / 2 - strokeWidthPx) * 2
                )
                drawArc(
                    color = ringColor,
                    startAngle = startAngle + (360f * animatedAngle),
                    sweepAngle = when {
                        // While animating, with a as autoSnapAngle, a up to 1 gives a sweep of
                        // 360a, so 0.5 gives 180. Above 1 the sweep is (a - 1) * 360 - 360, so 1.5
                        // gives -180 and 2 gives 0. The arc is therefore drawn backwards and
                        // shrinks away before the loop restarts.
                        animating -> when {
                            autoSnapAngle <= 1f -> 360f * (autoSnapAngle)
                            else -> -(1 - autoSnapAngle) * 360f - 360f
                        }

                        // When not animating, auto-snap mode shows a partial ring of sweepAngle
                        // degrees; otherwise the ring is a closed circle.
                        autoSnap -> sweepAngle
                        else -> 360f
                    },
                    useCenter = false,
                    topLeft = Offset(
                        x = (size.width - arcSize.width) / 2,
                        y = (size.height - arcSize.height) / 2,
                    ),
                    size = arcSize,
                    style = Stroke(
                        width = strokeWidthPx
                    )
                )

                if (!autoSnap) {
                    // Drawn after the arc, so the disc sits on top of it; in auto-snap mode only
                    // the ring is visible.
                    drawCircle(
                        color = fillColor,
                        radius = innerCircleRadius,
                        style = Fill
                    )
                }
            },
        )
    }
}

/**
 * Preview of the manual mode at 60 dp, with a full blue ring around a red filled disc.
 */
@PreviewLightDarkTheme
@Composable
fun SnapButtonPreview() {
    GalleroSnapButton(
        modifier = Modifier
            .size(60.dp),
        enabled = true,
        autoSnap = false,
        fillColor = Color.Red,
        ringColor = Color.Blue
    ) {
    }
}

/**
 * Preview of auto-snap mode with animating on, so only the blue ring is drawn, growing and
 * shrinking.
 */
@PreviewLightDarkTheme
@Composable
fun SnapButtonAutoSnapPreview() {
    GalleroSnapButton(
        modifier = Modifier
            .size(60.dp),
        enabled = true,
        autoSnap = true,
        animating = true,
        fillColor = Color.Red,
        ringColor = Color.Blue
    ) {
    }
}
