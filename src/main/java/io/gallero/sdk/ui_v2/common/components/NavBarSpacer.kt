/*
 * Reserves empty, full-width space whose height equals the bottom inset returned by
 * getSaveAreaPadding.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun NavBarSpacer() {

    val paddingValues: PaddingValues = getSaveAreaPadding()
    // Only the bottom edge is read; the top, start and end padding are ignored.
    val bottomPadding = paddingValues.calculateBottomPadding()

    Spacer(
        modifier = Modifier
            .height(bottomPadding)
            .fillMaxWidth(),
    )

}
