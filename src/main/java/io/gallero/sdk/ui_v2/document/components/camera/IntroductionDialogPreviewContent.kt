/*
 * Shows CameraIntroductionDialog, initially visible, with a default configuration whose title text
 * is replaced by a long string.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration

@Composable
fun IntroductionDialogPreviewContent() {
    val show = remember { mutableStateOf(true) }
    val configuration = IntroductionScreenConfiguration()
    configuration.title.text = "LOOOOOOTEXT"
    CameraIntroductionDialog(
        show,
        configuration,
        remember { {} }
    )
}
