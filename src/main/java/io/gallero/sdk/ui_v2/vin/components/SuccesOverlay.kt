/*
 * Draws a full-screen completion overlay: a box filled with the overlay's background colour
 * centres a column holding an animated check mark and, when the message is marked visible, a line
 * of text beneath it. Every colour is resolved through colorOrPalette on the configuration values,
 * and the preview renders the success overlay of a default VIN scanner configuration.
 */
package io.gallero.sdk.ui_v2.vin.components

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
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(completionOverlay: ScanCompletionOverlay) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                completionOverlay.overlayBackgroundColor.colorOrPalette(),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The column wraps its content, so the Box's centre alignment is what places the whole
        // group in the middle of the screen.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment =
                Alignment.CenterHorizontally,
        ) {
            // The icon colour is passed in two slots with a transparent colour between them; what
            // each slot means is set by AnimatedCheckMark's parameters.
            val iconColor = completionOverlay.iconColor
            AnimatedCheckMark(
                Modifier.size(68.dp),
                4.dp,
                4.dp,
                iconColor.colorOrPalette(),
                Color.Transparent,
                iconColor.colorOrPalette(),
            )

            // The spacer sits inside this check, so a hidden message leaves only the check mark,
            // with no trailing 16 dp gap.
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
    val configuration = VinScannerScreenConfiguration()
    ScanCompletionOverlay(completionOverlay = configuration.successOverlay)
}
