/*
 * Gives a ready-made implementation of the finder settings interface in which every property has a
 * default, so callers pass only the values they want to change. As a data class it also offers
 * copy for deriving variants.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.geometry.AspectRatio

/**
 * Defaults are a black overlay at 30% alpha, a 4 dp white stroke with 24 dp corners, a 1:1 aspect
 * ratio, 16 dp preview insets and zero safe-area insets. Size caps and every composable slot
 * default to null.
 */
data class FinderConfiguration(
    override val overlayColor: Color = Color.Black.copy(alpha = 0.3f),
    override val strokeColor: Color = Color.White,
    override val strokeWidth: Dp = 4.dp,
    override val cornerRadius: Dp = 24.dp,
    override val preferredMaxWidth: Dp? = null,
    override val preferredMaxHeight: Dp? = null,
    override val aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    override val previewInsets: PaddingValues = PaddingValues(16.dp),
    override val safeAreaInsets: PaddingValues = PaddingValues(0.dp),
    override val bottomContent: @Composable (() -> Unit)? = null,
    override val topContent: @Composable (() -> Unit)? = null,
    override val finderContent: @Composable (() -> Unit)? = null,
    override val topLayer: @Composable ((DpRect) -> Unit)? = null,
    override val bottomLayer: @Composable ((DpRect) -> Unit)? = null,
) : IFinderConfiguration
