/*
 * Draws a full-screen completion overlay: a background in the overlay's color, with a centered
 * column holding a 68 dp animated icon and, when enabled, a message below it. The caller chooses a
 * warning mark or a check mark, and both use the same size, stroke widths and color. A preview
 * shows it with the default success overlay of the credit card scanner configuration.
 */
package io.gallero.sdk.ui_v2.creditcard.components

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
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    useWarningMark: Boolean = false,
) {

    // The Box centers the column on screen, while the column stacks its children from the top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            // One icon color serves as both the mark color and its border color, with a
            // transparent fill between them.
            val iconColors = completionOverlay.iconColor
            if (useWarningMark) {
                AnimatedWarningMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    color = iconColors.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = iconColors.colorOrPalette(),
                )
            } else {
                AnimatedCheckMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    color = iconColors.colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    borderColor = iconColors.colorOrPalette(),
                )
            }

            // The spacer sits inside this check, so a hidden message leaves no 16 dp gap under the
            // icon.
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

@Composable
private fun SuccessOverlayPreview() {
    // useWarningMark keeps its default of false, so the preview shows the check mark.
    ScanCompletionOverlay(CreditCardScannerScreenConfiguration().successOverlay)
}
