/*
 * Declares the settings a finder overlay reads: the overlay colour, the frame's stroke and
 * corners, optional size caps, aspect ratio and insets, and optional composable slots.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import io.gallero.sdk.geometry.AspectRatio

interface IFinderConfiguration {
    val overlayColor: Color

    val strokeColor: Color
    val strokeWidth: Dp
    val cornerRadius: Dp

    val preferredMaxWidth: Dp?
    val preferredMaxHeight: Dp?
    val aspectRatio: AspectRatio
    val previewInsets: PaddingValues
    val safeAreaInsets: PaddingValues

    /**
     * Every slot is nullable, so an implementation may leave any of them unset.
     */
    val topContent: @Composable (() -> Unit)?
    val bottomContent: @Composable (() -> Unit)?
    val finderContent: @Composable (() -> Unit)?

    val topLayer: @Composable ((DpRect) -> Unit)?
    val bottomLayer: @Composable ((DpRect) -> Unit)?

}
