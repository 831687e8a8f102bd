/*
 * Draws a full-screen overlay with a background color. Centered on it is an animated check mark,
 * and an optional message text can follow below. Every color comes from the overlay configuration
 * through colorOrPalette, and the message text comes through textValue. A preview renders the
 * overlay with the success overlay from a default MRZ scanner screen configuration.
 */
package io.gallero.sdk.ui_v2.mrz.components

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
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(completionOverlay: ScanCompletionOverlay) {

    // The Box fills the screen and centers the column both ways, so the check mark and message sit
    // in the middle as one group.
    Box(
        Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {

            val iconColor = completionOverlay.iconColor
            // The check mark is 68 dp square. The icon color is passed twice, with a transparent
            // color between those two arguments.
            AnimatedCheckMark(
                Modifier.size(68f.dp),
                4f.dp,
                4f.dp,
                iconColor.colorOrPalette(),
                Color.Transparent,
                iconColor.colorOrPalette()
            )

            // When the message is hidden, the 16 dp spacer is skipped too, so no gap is left under
            // the check mark.
            if (completionOverlay.message.visible) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = completionOverlay.message.text.textValue(),
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

@Preview
@Composable
private fun SuccessOverlayPreview() {
    ScanCompletionOverlay(MrzScannerScreenConfiguration().successOverlay)
}
