package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The trailing item of the barcode list: room for the navigation bar, so the last barcode can be
 * scrolled clear of it.
 */
@Composable
internal fun BarcodeListFooter() {
    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
}

