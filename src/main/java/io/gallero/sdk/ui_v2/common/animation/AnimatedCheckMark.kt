/*
 * Draws two animated status marks in Compose: a check mark and a warning stroke with a dot, each
 * on a filled, bordered circle. Each composable keeps a remembered flag that a LaunchedEffect sets
 * to true on first composition. animateFloatAsState turns that flag into a value that runs from 0
 * to 1 over `duration` ms. That single value scales the whole canvas and also sets how much of the
 * mark's path is stroked, through a dash effect. In inspection mode the target is 1 from the
 * start, so previews show the finished mark.
 */
package io.gallero.sdk.ui_v2.common.animation

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlin.math.max

/**
 * The check is built from fractions of the canvas width and height, so its shape scales with the
 * canvas rather than with fixed pixel sizes.
 */
@Composable
fun AnimatedCheckMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.LightGray,
    borderColor: Color = Color.LightGray,
    duration: Int = 250,
) {

    val previewMode = LocalInspectionMode.current
    // The flag starts false, so the first frame targets 0. Because it is remembered, it stays true
    // across recompositions after the effect sets it.
    val animationState = remember { mutableStateOf(false) }
    val localDensity = LocalDensity.current


    // The animation target is 0 until the flag flips, then 1. The resulting value drives both the
    // graphicsLayer scale and the dash on-length below.
    val animation: State<Float> = animateFloatAsState(
        if (animationState.value || previewMode) 1f else 0f,
        label = "Checkmark",
        animationSpec = tween(durationMillis = duration),
    )

    // This PathMeasure is created on every recomposition. It is used only inside onDraw to read
    // the length of the freshly built path.
    val pathMeasure = PathMeasure()

    // The key is a constant, so this effect runs once each time the composable enters composition.
    // Flipping the flag there starts the animation from 0.
    LaunchedEffect("") {
        animationState.value = true
    }
    // BoxWithConstraints supplies maxHeight, which sizes both the padding below and the extra
    // circle radius in onDraw.
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // The padding is 15% of maxHeight plus a third of the mark thickness. For a 100 dp box
        // with a 7 dp mark, that is 15 + 2.33 ≈ 17.33 dp per side, leaving about 65.3 dp for the
        // canvas.
        Box(
            modifier = Modifier.padding(0.15f * maxHeight + markFatness/3),
            contentAlignment = Alignment.Center
        ) {
            // The canvas is 1.6 times wider than tall. In the 65.3 dp example it becomes about
            // 65.3 × 40.8 dp, so the circle radius is 32.67 + 17.33 = 50 dp, exactly filling the
            // 100 dp box.
            Canvas(
                modifier = Modifier
                    .aspectRatio(1.6f)
                    .graphicsLayer {
                        // With the default centre origin, the canvas grows from its centre. The
                        // circle and the mark grow together while the stroke is revealed.
                        this.scaleX = animation.value
                        this.scaleY = animation.value
                    },
                onDraw = {
                    val width = size.width
                    val height = size.height
                    val newMarkFatness = with(localDensity) {markFatness.toPx()}

                    // Background
                    drawCircle(
                        color = backgroundColor,
                        radius = (max(width , height) / 2f + (newMarkFatness/3 + with(localDensity) { (this@BoxWithConstraints.maxHeight * 0.15f).toPx() })),
                        center = Offset(x = width / 2, y = height / 2)
                    )

                    // Background border
                    drawCircle(
                        color = borderColor,
                        radius = (max(width, height) / 2f + (newMarkFatness/3 + with(localDensity) { (this@BoxWithConstraints.maxHeight * 0.15f).toPx() })),
                        center = Offset(x = width / 2, y = height / 2),
                        style = Stroke(with(localDensity) { borderFatness.toPx() }, cap = StrokeCap.Round)
                    )

                    // Checkmark
                    val path = Path().apply {
                        moveTo(0f, 0f)
                        // The stroke starts near the left edge, just above mid-height. It goes
                        // down to a low point at about (0.27w, 0.89h).
                        moveTo(width / 16.7f, height / 1.95f)
                        lineTo(width / 3.74f, height / 1.1179f)
                        // This curve rounds the bottom corner of the check, so the two strokes
                        // join smoothly rather than at a sharp angle.
                        cubicTo(
                            width / 3.581555f,
                            height / 1.0904332f,
                            width / 3.3289409f,
                            height / 1.0867202f,
                            width / 3.1746032f,
                            height / 1.1092213f
                        )
                        // The path ends near the top-right corner. It is then stroked with a dash
                        // whose on-length is animation × length and whose off-length is the full
                        // length, so at 0.5 only the first half along the path shows. The black
                        // SrcOut pass keeps source pixels only where the destination is empty, so
                        // it clears the stroke area over the opaque circle before the coloured
                        // stroke is drawn there.
                        lineTo(width / 1.07066f, height / 9.044f)
                    }


                    pathMeasure.setPath(path, false)
                    val pathLength = pathMeasure.length

                    val pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(animation.value * pathLength, pathLength),
                        0f
                    )
                    val style = Stroke(
                        with(localDensity) { markFatness.toPx() },
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    )

                    drawPath(path, color = Color.Black, style = style, blendMode = BlendMode.SrcOut)


                    // Checkmark
                    drawPath(
                        path,
                        color = color,
                        style = Stroke(
                            with(localDensity) { markFatness.toPx() },
                            cap = StrokeCap.Round,
                            pathEffect = pathEffect
                        )
                    )

                },
            )
        }
    }

}

/**
 * Follows the same flow as AnimatedCheckMark, but uses a square canvas and a vertical bar with a
 * dot.
 */
@Composable
fun AnimatedWarningMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.LightGray,
    borderColor: Color = Color.LightGray,
    duration: Int = 250
) {
    val previewMode = LocalInspectionMode.current
    val animationState = remember { mutableStateOf(false) }
    val localDensity = LocalDensity.current


    val animation: State<Float> = animateFloatAsState(
        if (animationState.value || previewMode) 1f else 0f,
        label = "Checkmark",
        animationSpec = tween(durationMillis = duration),
    )

    val pathMeasure = PathMeasure()

    LaunchedEffect("") {
        animationState.value = true
    }
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier.padding(0.15f * maxHeight + markFatness/3),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .aspectRatio(1f)
                    .graphicsLayer {
                        this.scaleX = animation.value
                        this.scaleY = animation.value
                    },
                onDraw = {
                    val width = size.width
                    val height = size.height
                    val newMarkFatness = with(localDensity) {markFatness.toPx()}

                    // Background
                    drawCircle(
                        color = backgroundColor,
                        radius = (max(width , height) / 2f + (newMarkFatness/3 + with(localDensity) { (this@BoxWithConstraints.maxHeight * 0.15f).toPx() })),
                        center = Offset(x = width / 2, y = height / 2)
                    )

                    // Background border
                    drawCircle(
                        color = borderColor,
                        radius = (max(width, height) / 2f + (newMarkFatness/3 + with(localDensity) { (this@BoxWithConstraints.maxHeight * 0.15f).toPx() })),
                        center = Offset(x = width / 2, y = height / 2),
                        style = Stroke(with(localDensity) { borderFatness.toPx() }, cap = StrokeCap.Round)
                    )

                    // Warning
                    val path = Path().apply {
                        // Only the moveTo on the next line sets where the first stroke begins.
                        moveTo(0f, 0f)
                        moveTo(width / 2f, height / 10f)
                        // The bar runs from 10% of the canvas height down to two mark thicknesses
                        // above the bottom edge. With a 65.3 dp canvas and a 7 dp mark, that is
                        // about 6.5 dp to 51.3 dp.
                        lineTo(width / 2f, height - newMarkFatness * 2f)
                        moveTo(width / 2f, height)
                        // A 1 px segment at the bottom edge is drawn with round caps, so it
                        // appears as a dot about one mark thickness wide, separate from the bar.
                        lineTo(width / 2f, height + 1f)
                    }

                    pathMeasure.setPath(path, false)
                    val pathLength = pathMeasure.length

                    val pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(animation.value * pathLength, pathLength),
                        0f
                    )
                    val style = Stroke(
                        newMarkFatness,
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    )
                    drawPath(path, color = Color.Black, style = style, blendMode = BlendMode.SrcOut)

                    // Warning
                    drawPath(
                        path,
                        color = color,
                        style = Stroke(
                            newMarkFatness,
                            cap = StrokeCap.Round,
                            pathEffect = pathEffect
                        )
                    )
                },
            )
        }
    }
}

/**
 * Each preview places its mark in a 100 dp box over red, so the red shows in the corners that the
 * circle does not cover. It renders in both the light and dark UI modes.
 */
@Preview
@Preview(name = "dark", uiMode = UI_MODE_NIGHT_YES)
@Composable
private fun AnimatedCheckMarkPreview() {
    val largeViewSize = 100.dp
    Box(modifier = Modifier.background(Color.Red), contentAlignment = Alignment.TopStart) {
        // Inspection mode makes the mark appear fully drawn at full scale, with no animation.
        AnimatedCheckMark(
            modifier = Modifier.size(largeViewSize)
        )
    }
}

@Preview
@Preview(name = "dark", uiMode = UI_MODE_NIGHT_YES)
@Composable
private fun AnimatedWarningMarkPreview() {
    val largeViewSize = 100.dp
    Box(modifier = Modifier.background(Color.Red), contentAlignment = Alignment.TopStart) {
        // Inspection mode also renders the warning mark fully drawn here.
        AnimatedWarningMark(
            modifier = Modifier.size(largeViewSize)
        )
    }
}
