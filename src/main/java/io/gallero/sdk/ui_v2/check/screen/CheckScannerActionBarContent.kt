/*
 * Wraps the check action bar so callers invoke an instance like a function. Each call draws the
 * bar at full width, using the stored configuration and view model.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration

/** Displays the check action bar across the full width */
internal class CheckScannerActionBarContent(
    private val config: CheckScannerScreenConfiguration,
    private val viewModel: BaseCheckScannerViewModel
) {
    @Composable
    operator fun invoke() = CheckActionBar(
        modifier = Modifier.fillMaxWidth(),
        configuration = config,
        viewModel = viewModel,
    )
}
