/*
 * Wraps a bar button's settings in an object that is itself a no-argument composable function, so
 * it can be passed wherever a content lambda is expected.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration

internal class GalleroBarButtonLambda(
    private val config: BarButtonConfiguration,
    private val textStyle: TextStyle,
    private val iconPainter: Painter,
    private val iconVector: ImageVector,
    private val enabled: Boolean,
    private val showProgress: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each call forwards all six captured values, in declaration order, to BarButtonContent,
        // and computes nothing of its own.
        BarButtonContent(
            config,
            textStyle,
            iconPainter,
            iconVector,
            enabled,
            showProgress,
        )
    }
}
