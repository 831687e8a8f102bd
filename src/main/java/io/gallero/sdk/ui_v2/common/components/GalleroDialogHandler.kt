package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.Alignment
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog

/**
 * An alert a view model wants shown, with what its buttons do (a data class, so a session can copy
 * it with wrapped button actions). [GalleroDialogWrapper] shows it
 * while the view model holds one.
 *
 * @property shouldLock true when tapping beside the dialog must not dismiss it.
 */
data class GalleroDialogHandler(
    val config: GalleroAlertDialog,
    val shouldLock: Boolean = false,
    val dialogAlignment: Alignment = Alignment.Center,
    val okButtonClick: () -> Unit = {},
    val actionButtonClick: () -> Unit = {},
    val cancelButtonClick: () -> Unit = {},
)
