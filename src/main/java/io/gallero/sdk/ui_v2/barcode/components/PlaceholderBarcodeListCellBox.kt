/*
 * Calling an instance draws one square placeholder tile, imageSize dp on each side, with rounded
 * corners and filled by the caller's brush. Because the brush comes in per call, the same shimmer
 * brush can fill several placeholders.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.Constants

/**
 *  @suppress
 */
internal class PlaceholderBarcodeListCellBox(private val imageSize: Float) {

    @Composable
    operator fun invoke(
        brush: Brush
    ) {
        // Clip comes before background so the brush paints only inside the rounded shape; in the
        // other order the square corners would be filled.
        Box(
            modifier = Modifier
                .size(imageSize.dp)
                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                .background(brush)
        )
    }
}
