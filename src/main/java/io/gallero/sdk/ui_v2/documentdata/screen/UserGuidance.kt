/*
 * Shows the scan status hint for the current extraction step, with the text from
 * getUserGuidanceString and the visibility, background and text style from the configuration.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
internal fun AnimatedContentScope.UserGuidance(
    step: DocumentExtractionState,
    config: DocumentDataExtractorScreenConfiguration,
) {
    val userGuidanceString = getUserGuidanceString(step, config)
    // A null string means the step has no guidance, so no hint is composed at all; otherwise only
    // the text of the configured title is replaced.
    if (userGuidanceString != null) {
        GalleroCameraHint(
            modifier = Modifier.wrapContentHeight(),
            visible = config.scanStatusUserGuidance.visibility,
            background = config.scanStatusUserGuidance.background,
            text = config.scanStatusUserGuidance.title.copy(
                text = userGuidanceString
            ),
        )
    }
}
