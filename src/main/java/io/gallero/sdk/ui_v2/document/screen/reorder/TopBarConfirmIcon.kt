package io.gallero.sdk.ui_v2.document.screen.reorder

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

/**
 * The reorder screen's confirm button shown as a check icon in the configured foreground colour;
 * a tap stores the new page order. The description sits on the button, so the whole touch target
 * is read out as one button.
 */
@Composable
internal fun TopBarConfirmIcon(
    accessibilityDesc: String,
    viewModel: ReorderViewModel,
) {
    IconButton(
        onClick = viewModel::confirm,
        modifier = Modifier.semantics {
            contentDescription = accessibilityDesc
            role = Role.Button
        },
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "",
            tint = viewModel.config.topBarConfirmButton.foreground.color.colorOrPalette(),
        )
    }
}
