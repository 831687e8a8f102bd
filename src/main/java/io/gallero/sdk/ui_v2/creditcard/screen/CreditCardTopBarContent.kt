/*
 * Provides the scanner's top bar as a composable function object built from the screen
 * configuration, a close callback and the view model. Invoking it draws the common top bar, whose
 * back action reports a cancel failure through the callback. When the configuration marks it
 * visible, it also draws a help icon button that calls the view model's intro handler, enabled or
 * disabled by the view model's state.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.R
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Top bar of the credit card scanner with an optional button that opens the intro screen.
 */

internal class CreditCardTopBarContent(
    private val config: CreditCardScannerScreenConfiguration,
    private val onCreditCardScannerClosed: (Result.Failure) -> Unit,
    private val viewModel: BaseCreditCardViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Closing the screen reports an `OperationCanceledError` failure to the caller rather than
        // a success.
        GalleroCommonTopBar(
            modifier = Modifier,
            config = config.topBar,
            goBack = { onCreditCardScannerClosed(Result.OperationCanceledError("Canceled by user")) },
        ) {
            // When the button is configured hidden, the top bar's content slot stays empty.
            if (config.topBarOpenIntroScreenButton.visible) {
                val description = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue()
                // remember(viewModel) keeps the same function reference across recompositions
                // while the view model is unchanged; enabled follows introDialogButtonEnabled and
                // recomposes the button whenever that state changes.
                IconButton(
                    onClick = remember(viewModel) { viewModel::onIntroClicked },
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        // The accessible name is set on the button itself, while the icon inside
                        // passes an empty description.
                        contentDescription = description
                        role = Role.Button
                    },
                    enabled = viewModel.introDialogButtonEnabled.collectAsState().value
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_help_outline_24),
                        contentDescription = "",
                        tint = config.topBarOpenIntroScreenButton.color.colorOrPalette()
                    )
                }
            }
        }
    }
}
