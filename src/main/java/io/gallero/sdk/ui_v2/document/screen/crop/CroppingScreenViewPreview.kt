/*
 * Renders the cropping screen for the Compose preview tool, using a default configuration, a fresh
 * cropping state and an image state that starts as null.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.sdk.ui_v2.common.utils.GalleroRed
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration

@Composable
@Preview
internal fun CroppingScreenViewPreview() {
    // Both actions are enabled and progress is off, and the empty lambdas make taps do nothing.
    CroppingScreenView(
        configuration = CroppingScreenConfiguration(),
        color = GalleroRed(),
        imageState = remember { mutableStateOf(null) },
        croppingState = CroppingState(),
        detectEnabled = true,
        resetEnabled = true,
        progress = false,
        onDetect = {},
        onRotate = {},
        onReset = {},
    )
}
