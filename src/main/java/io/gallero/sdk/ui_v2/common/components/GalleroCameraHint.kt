/*
 * Draws a hint label as a Surface whose fill and optional border come from the BackgroundStyle,
 * holding one centered, ellipsized Text whose color and shadow come from the StyledText. The hint
 * as a whole and its text each have a visibility flag, checked in that order.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Rounded hint label (minimum height 24dp, clipped to [shape]). Hidden when [visible] is false;
 * merges its descendant semantics into one a11y node.
 * Extra text padding is set via [values], and the surface shape via [shape].
 */
@Composable
fun GalleroCameraHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    background: BackgroundStyle,
    text: StyledText,
    values: PaddingValues = PaddingValues(0.dp),
    shape: Shape = RoundedCornerShape(4.dp),
) {
    // Returning before any composable call emits nothing, so a hidden hint takes no layout space.
    if (!visible) return

    val message = text.textValue()

    // The border is drawn only when strokeWidth is positive and the stroke color is not
    // transparent. Clipping uses the same shape, so content is cut to the rounded outline.
    Surface(
        modifier = modifier
            .sizeIn(minHeight = 24.dp)
            .clip(shape)
            .semantics(mergeDescendants = true) {},
        shape = shape,
        color = background.fillColor.colorOrPalette(),
        border = if (background.strokeWidth > 0 && !background.strokeColor.isTransparent())
            BorderStroke(background.strokeWidth.toFloat().dp, background.strokeColor.colorOrPalette())
        else null,
    ) {
        // When text.visible is false, the surface is still drawn, empty, with its 24dp minimum
        // height.
        if (text.visible) {
            // Padding grows with the stroke width so text clears the border. A strokeWidth of 2
            // gives 10dp horizontal and 6dp vertical padding, and [values] is added inside that.
            Text(
                text = message,
                modifier = Modifier
                    .padding(
                        horizontal = background.strokeWidth.toFloat().dp + 8.dp,
                        vertical = background.strokeWidth.toFloat().dp + 4.dp
                    )
                    .padding(values)
                    .wrapContentHeight(Alignment.CenterVertically),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = LocalGalleroTheme.current.typography.body2
                    .copy(
                        color = text.color.colorOrPalette(),
                    )
                    .withShadow(text),
            )
        }
    }
}
