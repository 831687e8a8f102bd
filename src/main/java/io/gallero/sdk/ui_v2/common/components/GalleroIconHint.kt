/*
 * Draws an optional hint banner: a Surface filled and optionally bordered from a BackgroundStyle,
 * holding a top-aligned Row with an optional tinted icon and optional styled text. Colours come
 * from the style objects through colorOrPalette, and the text style comes from the theme's body2
 * typography. If visible is false, nothing is emitted.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The shape is used both to clip the Surface and as its own shape. maxLines caps the hint text,
 * which is cut with an ellipsis.
 */
@Composable
fun GalleroIconHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    icon: IconStyle,
    iconImage: Painter,
    background: BackgroundStyle,
    withPadding: Boolean = true,
    text: StyledText,
    shape: RoundedCornerShape = RoundedCornerShape(size = 0.dp),
    maxLines: Int = 2,
) {
    // When false, the hint takes no layout space, because no Surface is composed.
    if (visible) {
        // mergeDescendants makes the icon and text one accessibility node, so they are read
        // together.
        Surface(
            modifier = modifier
                .sizeIn(minHeight = 24.dp)
                .clip(shape)
                .semantics(mergeDescendants = true) {},
            shape = shape,
            color = background.fillColor.colorOrPalette(),
            border = if (background.strokeWidth > 0 && !background.strokeColor.isTransparent()) {
                // A border is drawn only if the width is positive and the stroke colour is not
                // transparent. For example, strokeWidth 2 gives a 2.dp border, while strokeWidth 0
                // gives null and no border.
                BorderStroke(
                    width = background.strokeWidth.toFloat().dp,
                    color = background.strokeColor.colorOrPalette(),
                )
            } else {
                null
            },
        ) {
            // The 16.dp padding always applies, and safeContentArea(false, false) is chained after
            // it only when withPadding is true.
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .then(
                        if (withPadding) Modifier.safeContentArea(false, false)
                        else Modifier
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A hidden icon also drops its spacer, so the text starts at the row's edge.
                if (icon.visible) {
                    Icon(
                        painter = iconImage,
                        contentDescription = "",
                        modifier = Modifier.wrapContentSize(),
                        tint = icon.color.colorOrPalette(),
                    )
                    // Padding of 8.dp on every side gives the empty Spacer a 16.dp width, which
                    // sets the icon-to-text gap.
                    Spacer(Modifier.padding(8.dp))
                }
                if (text.visible) {
                    val theme = LocalGalleroTheme.current
                    // fillMaxWidth lets the text take whatever width the icon and spacer leave.
                    Text(
                        text = text.textValue(),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLines,
                        style = theme.typography.body2
                            .copy(
                                color = text.color.colorOrPalette()
                            )
                            .withShadow(text),
                    )
                }
            }
        }
    }
}
