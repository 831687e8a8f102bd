/*
 * Supplies the back arrow painter for the review top bar from the common module's drawables.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

import io.gallero.sdk.ui_v2.common.R

@Composable
internal fun reviewTopBarBackIcon(): Painter {
    // painterResource must be called from composition.
    return painterResource(R.drawable.arrow_back_24px)
}
