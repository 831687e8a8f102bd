/*
 * Draws the top bar's more icon, tinted with the colour configured for that button in the view
 * model.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import io.gallero.sdk.ui_v2.document.R

@Composable
internal fun ReviewTopBarMoreIcon(viewModel: ReviewViewModel) {
    // The tint is read from viewModel.config on every recomposition and resolved through
    // colorOrPalette.
    Icon(
        painterResource(R.drawable.more_vert_24px),
        contentDescription = "",
        tint = viewModel.config.topBarMoreButton.color.colorOrPalette()
    )
}
