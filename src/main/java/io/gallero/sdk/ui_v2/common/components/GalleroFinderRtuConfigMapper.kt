/*
 * Turns a viewfinder configuration into a FinderConfiguration, or null when it is hidden. Stroke
 * width, corner radius and colour come from whichever finder style is set, and the screen density
 * converts them to pixels. The returned finder content draws the outline on a canvas first. Caller
 * content goes on top, inset by the stroke. For the cornered style, StrokeContent erases the
 * straight middle of each side so only the four corners stay visible. Both functions read
 * LocalDensity and use remember, so they must run inside composition.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.BaseViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.FinderStrokedStyle
import io.gallero.sdk.ui_v2.common.FinderStyle
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlin.math.min

/**
 * Passing padding replaces the whole default, so minimumInsets, extraTopInset and extraBottomInset
 * then have no effect.
 */
@Composable
fun BaseViewFinderConfiguration.toFinder(
    extraTopInset: Dp? = null,
    extraBottomInset: Dp? = null,
    ratio: AspectRatio? = null,
    padding: PaddingValues = PaddingValues(
        start = minimumInsets.left.dp,
        top = minimumInsets.top.dp + (extraTopInset ?: 0.dp),
        end = minimumInsets.right.dp,
        bottom = minimumInsets.bottom.dp + (extraBottomInset ?: 0.dp),
    ),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    topContent: @Composable (DpRect) -> Unit = {},
    bottomContent: @Composable (DpRect) -> Unit = {},
    startContent: @Composable () -> Unit = {},
    endContent: @Composable () -> Unit = {},
    finderContent: @Composable () -> Unit = {},
): FinderConfiguration? {
    val config = this
    // This when is used as an expression with no else branch, so these two subtypes must cover
    // every BaseViewFinderConfiguration. A permanent finder is always shown.
    val visible = when (config) {
        is ViewFinderConfiguration -> config.visible
        is PermanentViewFinderConfiguration -> true
    }
    if (!visible) {
        return null
    }
    val density = LocalDensity.current

    // Each of the three values is recalculated only when config.style changes. Both style types
    // expose the same three fields.
    val strokeCornerRadius = remember(config.style) {
        when (val style = config.style) {
            is FinderCorneredStyle -> {
                style.cornerRadius
            }

            is FinderStrokedStyle -> {
                style.cornerRadius
            }
        }
    }
    val strokeWidth = remember(config.style) {
        when (val style = config.style) {
            is FinderCorneredStyle -> {
                style.strokeWidth
            }

            is FinderStrokedStyle -> {
                style.strokeWidth
            }
        }
    }
    val strokeColor = remember(config.style) {
        when (val style = config.style) {
            is FinderCorneredStyle -> {
                style.strokeColor
            }

            is FinderStrokedStyle -> {
                style.strokeColor
            }
        }
    }

    val strokePx = with(density) { strokeWidth.dp.toPx() }

    // The stroke is centred on a rectangle inset by half the stroke width. Taking half the stroke
    // off the radius keeps the outer edge at the configured radius. For example, 16dp radius, 4dp
    // stroke and density 2 give 32 - 4 = 28px along the centre line and 32px on the outside.
    val cornerRadiusPx = with(density) { strokeCornerRadius.dp.toPx() } - strokePx / 2

    val color = strokeColor.colorOrPalette()

    val style = config.style
    val overlayColor = config.overlayColor.colorOrPalette()
    // An explicit ratio argument overrides the configuration's aspect ratio.
    val ratio = ratio ?: config.aspectRatio
    // A preferredHeight of zero or less means no maximum height.
    val preferredHeight = if (config.preferredHeight > 0) config.preferredHeight.dp else null
    // cornerRadius passes the unadjusted dp value. Only the drawing uses the half-stroke-reduced
    // pixel radius.
    return FinderConfiguration(
        overlayColor = overlayColor,
        strokeColor = color,
        strokeWidth = strokeWidth.dp,
        cornerRadius = strokeCornerRadius.dp,
        preferredMaxHeight = preferredHeight,
        aspectRatio = ratio,
        previewInsets = padding,
        topLayer = topContent,
        bottomLayer = bottomContent,
        finderContent = {
            StrokeContent(
                cornerRadiusPx,
                strokePx,
                style,
                color
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(strokeWidth.dp)
                    .padding(contentPadding)
            ) {
                // Caller content sits inside the stroke width plus contentPadding, so it does not
                // cover the outline.
                finderContent()
            }
        },
    )
}

@Composable
private fun StrokeContent(
    cornerRadiusPx: Float,
    strokeWidthPx: Float,
    style: FinderStyle,
    color: Color,
) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        val widthPx = size.width
        val heightPx = size.height
        val innerStrokeHalf = strokeWidthPx / 2
        val drawCornerOuterSidePx = cornerRadiusPx / 2
        // Length kept visible at each corner, capped at half of the shorter side
        val drawCornerSidePx = min(
            drawCornerOuterSidePx + cornerRadiusPx + innerStrokeHalf,
            min(widthPx, heightPx) / 2f
        )
        when (style) {
            is FinderCorneredStyle -> {
                // Edge segments between the corners, cleared from the stroked rectangle below
                val path = Path().apply {
                    // top
                    moveTo(drawCornerSidePx, 0f)
                    // Each side runs from one kept corner length to the other. The moveTo calls in
                    // between only move the pen, so the path holds four separate straight
                    // segments.
                    lineTo(widthPx - drawCornerSidePx, 0f)
                    moveTo(widthPx, 0f) // top-right
                    moveTo(widthPx, drawCornerSidePx)
                    lineTo(widthPx, heightPx - drawCornerSidePx)
                    moveTo(widthPx, heightPx) // right-bottom
                    moveTo(widthPx - drawCornerSidePx, heightPx)
                    lineTo(drawCornerSidePx, heightPx)
                    moveTo(0f, heightPx) // left-bottom
                    moveTo(0f, heightPx - drawCornerSidePx)
                    lineTo(0f, drawCornerSidePx)
                }
                // saveLayer makes BlendMode.Clear erase only the pixels drawn in this layer, not
                // the overlay or preview behind it. The finally block makes sure the layer is
                // always restored.
                drawContext.canvas.let {
                    val rect = Rect(
                        top = 0f,
                        left = 0f,
                        bottom = heightPx,
                        right = widthPx
                    )
                    val paint = Paint()
                    try {
                        it.saveLayer(rect, paint)
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(
                                innerStrokeHalf,
                                innerStrokeHalf
                            ),
                            size = Size(
                                widthPx - strokeWidthPx,
                                heightPx - strokeWidthPx
                            ),
                            cornerRadius = CornerRadius(cornerRadiusPx),
                            style = Stroke(
                                width = strokeWidthPx
                            )
                        )

                        // The segments lie on the box's outer edges, but the stroke covers 0 to
                        // strokeWidth inward. Clearing at four times the stroke width reaches
                        // twice the stroke on each side of the edge, so the stroke is fully
                        // covered. Butt caps end the erased gap exactly drawCornerSidePx from each
                        // corner.
                        drawPath(
                            path = path,
                            color = Color.Black,
                            style = Stroke(width = strokeWidthPx * 4, cap = StrokeCap.Butt),
                            blendMode = BlendMode.Clear
                        )
                    } finally {
                        // Restoring draws the layer, with its edge gaps cleared, onto the canvas.
                        it.restore()
                    }
                }
            }

            is FinderStrokedStyle -> {
                // The stroked style draws the full rounded outline with the same geometry and
                // needs no separate layer.
                drawRoundRect(
                    color = color,
                    topLeft = Offset(
                        innerStrokeHalf,
                        innerStrokeHalf
                    ),
                    size = Size(
                        widthPx - strokeWidthPx,
                        heightPx - strokeWidthPx
                    ),
                    cornerRadius = CornerRadius(cornerRadiusPx),
                    style = Stroke(
                        width = strokeWidthPx
                    )
                )
            }
        }
    }
}
