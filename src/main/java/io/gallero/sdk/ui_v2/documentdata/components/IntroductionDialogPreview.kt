/*
 * Shows the document data extractor introduction dialog in the Compose preview. It uses a default
 * intro configuration with its title text overridden and a dismiss callback that does nothing.
 */
package io.gallero.sdk.ui_v2.documentdata.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorIntroScreenConfiguration

@Preview
@Composable
internal fun IntroductionDialogPreview() {
    // The state starts true and is passed as a MutableState, so the dialog can read and change it
    // across recompositions.
    val isVisible = remember {
        mutableStateOf(true)
    }

    val configuration = DocumentDataExtractorIntroScreenConfiguration().also {
        it.title.text = "LOOOOOOTEXT"
    }

    DocumentDataExtractorIntroductionDialog(
        showIntroDialog = isVisible,
        config = configuration,
        onIntroDialogDismiss = {})
}
