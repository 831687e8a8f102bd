/*
 * Adds the intro help button to the top bar row, only when the configuration marks it visible. A
 * tap goes to the view model's onIntroClicked. The view model's introDialogButtonEnabled state
 * decides whether the button is enabled, and it is re-read on recomposition.
 */
package io.gallero.sdk.ui_v2.check.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.utils.textValue

/** Displays actions in gallero top bar */
internal class CheckScannerTopBarActions(
    private val config: CheckScannerScreenConfiguration,
    private val viewModel: BaseCheckScannerViewModel
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (config.topBarOpenIntroScreenButton.visible) {
            // The accessibility text is applied through semantics together with the button role,
            // since the icon itself passes an empty content description.
            val description = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue()
            // The click handler is remembered per view model, so recompositions pass the same
            // function reference instead of a new one.
            IconButton(
                onClick = remember(viewModel) { viewModel::onIntroClicked },
                modifier = Modifier.semantics {
                    this.contentDescription = description
                    this.role = Role.Button
                },
                enabled = viewModel.introDialogButtonEnabled.collectAsState().value
            ) {
                CheckScannerHelpIcon(config)()
            }
        }
    }
}
