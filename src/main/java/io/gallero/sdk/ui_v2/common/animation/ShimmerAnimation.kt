package io.gallero.sdk.ui_v2.common.animation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Creates a generic animated shimmering effect over another elements, filling it with a moving gradient brush.
 * @param color Base color of the gradient shining over the element.
 * @param content Lambda expression with a Brush variable, to form the parent's drawing from it.
 */
@Composable
public fun ShimmerAnimation(
    color: Color,
    content: @Composable (brush: Brush) -> Unit
) {
    // Creates a state var for animation purpose.
    val transition = rememberInfiniteTransition()
    // Infinite repetable animation displacing gradient from one side to other.
    val translateAnimation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1000,
                easing = FastOutSlowInEasing
            ),
            repeatMode = RepeatMode.Restart
        )
    )
    // The gradient runs from (0,0) to (t,t), with t growing from 0 to 1000 over 1000 ms before
    // restarting. At t=500 the bright-dim-bright band covers the diagonal up to (500,500). The
    // alphas scale the caller's alpha: a color with alpha 0.5 gives 0.45, 0.1 and 0.45, so a
    // translucent base stays translucent.
    content.invoke(
        Brush.linearGradient(
            colors = listOf<Color>(
                // A single color with varying transparency forms
                // a gradient moving diagonally over the element
                color.copy(alpha = 0.9f * color.alpha),
                color.copy(alpha = 0.2f * color.alpha),
                color.copy(alpha = 0.9f * color.alpha)
            ),
            start = Offset(0f, 0f),
            end = Offset(
                translateAnimation,
                translateAnimation
            )
        )
    )
}
