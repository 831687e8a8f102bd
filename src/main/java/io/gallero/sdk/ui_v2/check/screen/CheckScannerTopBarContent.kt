/*
 * Builds the check scanner top bar from the configured top bar settings. Going back reports a
 * cancellation failure to the close callback. The action slot hosts the intro help button with the
 * same configuration and view model.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar

/** Displays top bar with ability to close and open introduction dialog */
internal class CheckScannerTopBarContent(
    private val config: CheckScannerScreenConfiguration,
    private val onCheckScannerClosed: (Result.Failure) -> Unit,
    private val viewModel: BaseCheckScannerViewModel
) {
    @Composable
    operator fun invoke() {
        // The back handler is remembered per callback. It passes an OperationCanceledError with
        // the message "Canceled by user".
        GalleroCommonTopBar(
            modifier = Modifier,
            config = config.topBar,
            goBack = remember(onCheckScannerClosed) {
                { onCheckScannerClosed(Result.OperationCanceledError("Canceled by user")) }
            },
            actions = {
                CheckScannerTopBarActions(config, viewModel)(this)
            }
        )
    }
}
