package io.gallero.sdk.ui_v2.vin.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.vin.configuration.VinScannerIntroScreenConfiguration

// Shows the introduction dialog opened, with a long title text.
@Suppress("ktlint:standard:property-naming")
internal val IntroductionDialogLambda: @Composable () -> Unit = {
    val isDialogOpen = remember { mutableStateOf(true) }
    val introScreenConfiguration = VinScannerIntroScreenConfiguration()
    introScreenConfiguration.title.text = "LOOOOOOTEXT"

    VinIntroductionDialog(
        isDialogOpen,
        introScreenConfiguration,
        { },
    )
}
