/*
 * Wraps the credit card action bar as a parameterless composable function object, so a screen can
 * hold it as a value and invoke it; each call draws the bar at full width from the given
 * configuration and view model.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Action bar of the credit card scanner, filling the available width.
 */

internal class CreditCardActionBarContent(
    private val config: CreditCardScannerScreenConfiguration,
    private val viewModel: BaseCreditCardViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CreditCardActionBar(
            modifier = Modifier.fillMaxWidth(),
            configuration = config,
            viewModel = viewModel
        )
    }
}
