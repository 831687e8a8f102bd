/*
 * Shows a camera hint with guidance text for the current check scanning step, styled from the scan
 * status guidance settings in the screen configuration.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint

/** Component computes user guidance during scanning progress */
internal class CheckScannerGuidanceContent(private val config: CheckScannerScreenConfiguration) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        step: BaseCheckScannerViewModel.CheckScanningState,
    ) {
        // Text is resolved from the step and the configuration. When it comes back null, nothing
        // is composed for this step.
        val text = getUserGuidanceString(step, config)
        if (text != null) {
            // Visibility and background come straight from the configuration. Only the text of the
            // configured title style is replaced, through copy.
            GalleroCameraHint(
                modifier = Modifier.wrapContentHeight(),
                visible = config.scanStatusUserGuidance.visibility,
                background = config.scanStatusUserGuidance.background,
                text = config.scanStatusUserGuidance.title.copy(text = text)
            )
        }
    }
}
