/*
 * Draws a full-screen completion overlay from a ScanCompletionOverlay: a centred column with an
 * animated check mark and, optionally, a message below it, all coloured from that configuration.
 * The preview renders it with the default successOverlay of TextPatternScannerScreenConfiguration.
 */
package io.gallero.sdk.ui_v2.textpattern.components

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
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay
) {
    // The Box fills all available space and is tinted with overlayBackgroundColor, and
    // contentAlignment centres the column both horizontally and vertically.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                completionOverlay.overlayBackgroundColor.colorOrPalette()
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The mark and its border both use iconColor, and its background is transparent, so
            // the overlay background shows through the 68dp area.
            AnimatedCheckMark(
                modifier = Modifier.size(68.dp),
                markFatness = 4.dp,
                borderFatness = 4.dp,
                color = completionOverlay.iconColor.colorOrPalette(),
                backgroundColor = Color.Transparent,
                borderColor = completionOverlay.iconColor.colorOrPalette()
            )
            // When message.visible is false, both the 16dp spacer and the text are skipped, so
            // only the check mark remains centred.
            if (completionOverlay.message.visible) {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = completionOverlay.message.text.textValue(),
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

@Composable
private fun SuccessOverlayPreview() {
    ScanCompletionOverlay(
        TextPatternScannerScreenConfiguration().successOverlay,
    )
}
