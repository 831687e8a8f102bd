/*
 * Draws text that shrinks itself until it fits. After each layout, onTextLayout checks whether the
 * last line was ellipsized or the height overflowed. If so, it lowers a remembered font size by
 * 10%, which recomposes and lays the text out again. This repeats until the text fits or the next
 * step would not stay above the minimum.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Factor applied at each shrink step, so each step keeps 90% of the previous size.
 */
private const val TEXT_SCALE_REDUCTION_INTERVAL = 0.9f

@Composable
internal fun GalleroResponsiveText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = Color.Unspecified,
    textAlign: TextAlign = TextAlign.Center,
    style: TextStyle,
    fontSize: TextUnit = style.fontSize,
    sizeStep: Float = 8f,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    adjustLineHeight: Boolean = false,
    maxLines: Int = 1,
) {
    // The font size actually drawn; keyed on text and fontSize, so new content starts again from
    // the full size.
    val readyToDraw = remember(text, fontSize) { mutableStateOf(fontSize) }
    val currentFontSize = remember(text, fontSize) { mutableStateOf(fontSize) }
    // Based on style.fontSize, not the fontSize argument. Example: 20sp with sizeStep 8 gives
    // 12sp, so sizes go 20, 18, 16.2, 14.58, 13.12 and then stop, since 11.81 is not above 12.
    val minFontSize = TextUnit(style.fontSize.value - sizeStep, style.fontSize.type)

    val finalLineHeight = if (adjustLineHeight) {
        currentFontSize.value
    } else {
        style.lineHeight
    }

    androidx.compose.material.Text(
        modifier = modifier,
        text = text,
        color = color,
        fontStyle = style.fontStyle,
        fontWeight = style.fontWeight,
        fontFamily = style.fontFamily,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        lineHeight = finalLineHeight,
        fontSize = readyToDraw.value,
        onTextLayout = { textLayoutResult ->
            // Shrink the text step by step until it fits, but not below the minimum size
            if (
                textLayoutResult.isLineEllipsized(textLayoutResult.lineCount - 1) ||
                textLayoutResult.didOverflowHeight
            ) {
                // Writing this state recomposes the Text, and the new layout calls this callback
                // again.
                val newFontSize = readyToDraw.value * TEXT_SCALE_REDUCTION_INTERVAL
                if (minFontSize < newFontSize) {
                    readyToDraw.value = newFontSize
                    if (adjustLineHeight) {
                        // Keeps the line height equal to the shrinking font size, starting from
                        // fontSize.
                        currentFontSize.value *= TEXT_SCALE_REDUCTION_INTERVAL
                    }
                }
            }
        },
        style = style
    )
}
