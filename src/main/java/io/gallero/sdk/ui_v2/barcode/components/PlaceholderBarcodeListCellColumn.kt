/*
 * Stacks placeholder bars for the text side of a barcode list cell while real content is not yet
 * shown. The bars are a full-width title, a 57 dp subtitle and a 120 by 40 dp count control, each
 * drawn only when its config flag or manualCountChangeEnabled is set. The constructor fixes the
 * layout inputs, while invoke takes the brush on each call so every bar shares one fill. The
 * column matches imageSize in height, so it lines up beside the square image tile.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants

/**
 * @suppress
 */
internal class PlaceholderBarcodeListCellColumn(
    private val endPadding: Float,
    private val imageSize: Float,
    private val config: SheetContent,
    private val manualCountChangeEnabled: Boolean
) {

    @Composable
    operator fun invoke(shimmerBrush: Brush) {
        // With all three bars the content totals 16 + 4 + 16 + 6 + 40 = 82 dp, so an imageSize
        // below 82 leaves the lower bars with less than their set height inside this fixed-height
        // column.
        Column(
            modifier = Modifier
                .padding(end = endPadding.dp)
                .height(imageSize.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title placeholder
            if (config.barcodeItemTitle.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
                // This gap exists only with the title, so a hidden title leaves no empty space at
                // the top.
                Spacer(modifier = Modifier.height(4.dp))
            }

            // Subtitle placeholder
            if (config.barcodeItemSubtitle.visible) {
                Box(
                    modifier = Modifier
                        .width(57.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
                // This 6 dp gap is added only when the count bar follows. If the subtitle is
                // hidden but the title and count bar are shown, only the 4 dp title gap separates
                // them.
                if (manualCountChangeEnabled) {
                    Spacer(modifier = Modifier.height(6.dp))
                }
            }

            // Count control placeholder
            if (manualCountChangeEnabled) {
                // This bar is sized to occupy the place of the count control.
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .height(40.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
            }
        }
    }
}
