/*
 * Draws a full-size completion overlay: a box filled with the overlay's background colour centres
 * a column that holds an animated mark and, optionally, a message. The isWarning flag chooses
 * between a warning mark and a check mark. Every colour and text comes from the given
 * ScanCompletionOverlay configuration. A preview renders it with the default extractor screen's
 * success overlay.
 */
package io.gallero.sdk.ui_v2.documentdata.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    isWarning: Boolean = false
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // isWarning defaults to false, so callers that omit it get the check mark. Both
            // branches use the same 68 dp size, 4 dp strokes and transparent fill, and take the
            // mark and border colour from iconColor.
            if (isWarning) {
                AnimatedWarningMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    color = completionOverlay.iconColor.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = completionOverlay.iconColor.colorOrPalette(),
                )
            } else {
                AnimatedCheckMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    color = completionOverlay.iconColor.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = completionOverlay.iconColor.colorOrPalette()
                )
            }
            // When the message is hidden, the spacer is skipped as well, so the mark sits alone
            // with no 16 dp gap below it.
            if (completionOverlay.message.visible) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = completionOverlay.message.text.textValue(),
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

@Preview
@Composable
private fun SuccessOverlayPreview() {
    // Builds a default screen configuration only to take its success overlay. isWarning is left at
    // false, so the check mark is shown.
    val overlay = DocumentDataExtractorScreenConfiguration().successOverlay
    ScanCompletionOverlay(completionOverlay = overlay)
}
