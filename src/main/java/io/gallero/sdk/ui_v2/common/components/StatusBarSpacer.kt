/*
 * Fills the width with empty space as tall as the top padding from getSaveAreaPadding(true, false,
 * false).
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun StatusBarSpacer() {
    androidx.compose.foundation.layout.Spacer(
        modifier = Modifier
            .height(getSaveAreaPadding(true, false, false).calculateTopPadding())
            .fillMaxWidth()
    )
}
