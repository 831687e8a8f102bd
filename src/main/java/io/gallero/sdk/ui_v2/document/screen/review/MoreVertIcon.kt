package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable

/**
 * Icon of the button that toggles the drop-down menu.
 */
@Composable
internal fun MoreVertIcon() {
    // The empty contentDescription gives this icon no spoken label.
    Icon(Icons.Filled.MoreVert, contentDescription = "")
}
