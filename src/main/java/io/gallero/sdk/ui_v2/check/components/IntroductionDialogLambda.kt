/*
 * Shows CheckIntroductionDialog with a freshly built check scanner intro configuration whose title
 * text is set to a fixed string. The dialog starts visible and receives a remembered empty lambda
 * as its callback.
 */
package io.gallero.sdk.ui_v2.check.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerIntroScreenConfiguration

internal object IntroductionDialogLambda {

    @Composable
    operator fun invoke() {
        val showIntroductionDialog = remember { mutableStateOf(true) }
        val checkIntroductionScreenConfiguration =
            CheckScannerIntroScreenConfiguration().apply {
                title.text = "LOOOOOOTEXT"
            }

        CheckIntroductionDialog(
            showIntroductionDialog,
            checkIntroductionScreenConfiguration,
            remember { {} },
        )
    }
}
