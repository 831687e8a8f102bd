/*
 * Draws a full-screen overlay: a centered column holding an animated mark and, optionally, a
 * message line. All colors come from the passed ScanCompletionOverlay through colorOrPalette().
 * The warning flag only decides which animated mark is drawn. A preview renders the overlay with
 * the default successOverlay of CheckScannerScreenConfiguration.
 */
package io.gallero.sdk.ui_v2.check.components

import androidx.compose.foundation.background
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
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue

@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    warning: Boolean = false,
) {
    // Read once and used for both color slots of whichever mark is drawn.
    val iconColor = completionOverlay.iconColor
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {

        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // False by default, which gives the check mark; true swaps in the warning mark with
            // identical size, dimension and color arguments.
            if (warning) {
                AnimatedWarningMark(
                    Modifier.size(68.dp),
                    4.dp,
                    4.dp,
                    iconColor.colorOrPalette(),
                    Color.Transparent,
                    iconColor.colorOrPalette(),
                )
            } else {
                AnimatedCheckMark(
                    Modifier.size(68.dp),
                    4.dp,
                    4.dp,
                    iconColor.colorOrPalette(),
                    Color.Transparent,
                    iconColor.colorOrPalette(),
                )
            }

            // The spacer sits inside this check, so a hidden message leaves no 16dp gap under the
            // icon.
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

/**
 * Shows the success variant by passing the default configuration's successOverlay with warning set
 * to false.
 */
@Preview
@Composable
private fun SuccessOverlayPreview() {
    ScanCompletionOverlay(
        CheckScannerScreenConfiguration().successOverlay, false
    )
}
