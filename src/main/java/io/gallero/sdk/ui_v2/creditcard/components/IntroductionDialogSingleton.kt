/*
 * Shows the credit card introduction dialog with a remembered state that starts true, a remembered
 * empty lambda, and a new default configuration whose title text is replaced by a fixed string.
 */
package io.gallero.sdk.ui_v2.creditcard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

/**
 * Creates it's own configuration object.
 */
internal object IntroductionDialogSingleton {

    @Composable
    operator fun invoke() {
        // Only the state and lambda are remembered; the configuration is rebuilt on every
        // recomposition.
        CreditCardIntroductionDialog(
            remember { mutableStateOf(true) },
            CreditCardScannerIntroScreenConfiguration().apply { title.text = "LOOOOOOTEXT" },
            remember { {} }
        )
    }
}
