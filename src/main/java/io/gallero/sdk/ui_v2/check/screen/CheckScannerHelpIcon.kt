/*
 * Draws the help icon from a drawable resource, tinted with the color resolved from the intro
 * screen button settings. The top bar actions place it inside their intro button.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.check.R
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration

/** Help icon tinted with the intro screen button color */
internal class CheckScannerHelpIcon(private val config: CheckScannerScreenConfiguration) {
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = R.drawable.ic_help_outline_24),
            contentDescription = "",
            tint = config.topBarOpenIntroScreenButton.color.colorOrPalette()
        )
    }
}
