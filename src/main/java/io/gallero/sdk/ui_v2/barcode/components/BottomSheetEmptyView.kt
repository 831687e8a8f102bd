/*
 * Draws the empty-state placeholder of a barcode sheet: a centred column with an optional icon
 * disc, title and subtitle, followed by a start-scanning button that forwards taps to the caller's
 * onClick. Each optional element is shown or hidden by its own visible flag in the given
 * SheetContent, and its colours, text and shadow are read from that same config. The two previews
 * build a default MultipleScanningMode sheet content, one of them with the icon switched off.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The column does not paint the sheet colour itself, so callers pass any background through
 * modifier. Its 40dp padding insets every side before the content is centred vertically and
 * horizontally.
 */
@Composable
fun BottomSheetEmptyView(modifier: Modifier = Modifier, config: SheetContent, onClick: () -> Unit = {}) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .sizeIn(maxWidth = 280.dp)
            .padding(40.dp)
            .safeContentArea(false),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each trailing Spacer sits inside its element's if block, so hiding an element also
        // removes the gap after it. With only the title hidden, the subtitle follows the icon
        // after 24dp.
        if (config.placeholderIcon.visible) {
            // Clipping to CircleShape and giving background the same shape turns the 100dp box
            // into a filled disc with the icon centred in it.
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(
                        color = config.placeholderIconBackground.colorOrPalette(),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Icon(
                    painter = painterResource(R.drawable.ic_multiple_barcodes_empty),
                    contentDescription = null,
                    tint = config.placeholderIcon.color.colorOrPalette()
                )
            }
            Spacer(Modifier.height(24.dp))
        }

        if (config.placeholderTitle.visible) {
            // The title is kept to one line and ends with an ellipsis when it overflows.
            Text(
                text = config.placeholderTitle.textValue(),
                style = LocalGalleroTheme.current.typography.h2
                    .withShadow(config.placeholderTitle),
                color = config.placeholderTitle.color.colorOrPalette(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(12.dp))
        }

        if (config.placeholderSubtitle.visible) {
            // The subtitle is centred and may wrap to five lines before it is cut off with an
            // ellipsis.
            Text(
                text = config.placeholderSubtitle.textValue(),
                style = LocalGalleroTheme.current.typography.body2
                    .withShadow(config.placeholderSubtitle),
                color = config.placeholderSubtitle.color.colorOrPalette(),
                textAlign = TextAlign.Center,
                maxLines = 5,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(24.dp))
        }

        // The button is added without any visibility check here. It is always 48dp tall and as
        // wide as the column.
        GalleroButton(
            modifier = Modifier
                .height(48.dp)
                .fillMaxWidth(),
            config = config.startScanningButton,
            onClick = onClick
        )
    }
}

@Preview
@Composable
private fun BottomSheetEmptyPreview() {
    // The sheet colour is applied through modifier because BottomSheetEmptyView never draws it.
    val sheetContent = MultipleScanningMode().sheetContent
    BottomSheetEmptyView(
        modifier = Modifier.background(color = sheetContent.sheetColor.colorOrPalette()),
        config = sheetContent
    )
}

@Preview
@Composable
private fun BottomSheetEmptyPreviewNoIcon() {
    // apply changes the placeholderIcon flag on the config built just above, before it is passed
    // in.
    val sheetContent = MultipleScanningMode().sheetContent.apply {
        placeholderIcon.visible = false
    }
    BottomSheetEmptyView(
        modifier = Modifier.background(color = sheetContent.sheetColor.colorOrPalette()),
        config = sheetContent
    )
}
