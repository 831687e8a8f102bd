/*
 * Renders a camera hint for one scanning state. getUserGuidanceString maps the state and
 * configuration to a text, and only a non-null text produces a hint, drawn with the configured
 * title style, background and visibility.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel.CreditCardScanningState

/**
 * Shows the user guidance hint for the current scanning state, if there is one.
 */

internal class ScanStatusUserGuidanceContent(
    private val config: CreditCardScannerScreenConfiguration
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, scanState: CreditCardScanningState) {
        // A null text means this state has no guidance, so nothing is composed.
        getUserGuidanceString(scanState, config)?.let { userGuidanceText ->
            val textStyles = config.scanStatusUserGuidance
            // The title style is copied with only its text replaced, so the other configured title
            // settings stay as they are.
            GalleroCameraHint(
                text = textStyles.title.copy(text = userGuidanceText),
                background = textStyles.background,
                visible = textStyles.visibility,
                modifier = Modifier.wrapContentHeight()
            )
        }
    }
}
