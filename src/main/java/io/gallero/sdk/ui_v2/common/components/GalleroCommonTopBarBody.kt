/*
 * Chooses between a full top bar and an empty placeholder based on the configured mode, passing
 * its constructor values on to TopBarContent. The mode, cancel button, title and background colour
 * come from config. The enabled state, back handler, icon and action slot are supplied separately
 * by the caller.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode

/**
 * Decides whether to render a TopBar or not.
 */
internal class GalleroCommonTopBarBody(
    private val config: TopBarConfiguration,
    private val modifier: Modifier,
    private val navButtonEnabled: Boolean,
    private val goBack: () -> Unit,
    private val navBackIcon: Painter,
    private val actions: @Composable() (RowScope.() -> Unit),
) {
    /**
     * invoke lets an instance be called like a composable function, so callers write
     * GalleroCommonTopBarBody(...)() inside their layout.
     */
    @Composable
    operator fun invoke() {
        // Every mode except HIDDEN draws the bar, and the mode itself is also passed through to
        // TopBarContent.
        if (config.mode != TopBarMode.HIDDEN) {
            // navButtonEnabled is passed on under the name cancelButtonEnabled.
            TopBarContent(
                modifier = modifier,
                topBarMode = config.mode,
                cancelButtonEnabled = navButtonEnabled,
                cancelButton = config.cancelButton,
                title = config.title,
                backgroundColor = config.backgroundColor,
                goBack = goBack,
                navBackIcon = navBackIcon,
                actions = actions
            )
        } else {
            // HIDDEN still emits a zero-height Box, so the slot composes a node but takes up no
            // vertical space.
            Box(
                Modifier
                    .height(0.dp)
            )
        }
    }
}
