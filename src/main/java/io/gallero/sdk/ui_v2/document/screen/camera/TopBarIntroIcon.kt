/*
 * Draws the help outline icon for the top bar's intro button, tinted from the camera screen
 * configuration. It is a composable object, so the icon can be supplied as a no-argument slot.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

internal class TopBarIntroIcon(private val config: CameraScreenConfiguration) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            painter = painterResource(R.drawable.ic_help_outline_24),
            contentDescription = "",
            tint = config.topBarIntroButton.color.colorOrPalette()
        )
    }
}
