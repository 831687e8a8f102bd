/*
 * Holds the settings for a top bar as a data class of lambdas plus one color. Each text, button
 * and icon is built only when a caller invokes its lambda, not stored as a ready value.
 */
package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

/**
 * The icon and actions lambdas are composable, so they can only be invoked during composition.
 * Actions runs in a RowScope and adds nothing by default.
 */
data class GalleroLocalTopBar(
    val title: () -> StyledText = { StyledText(false, "") },
    val cancelButton: () -> ButtonConfiguration = {
        ButtonConfiguration(
            text = "",
            background = BackgroundStyle(fillColor = GalleroColor("?sbColorPrimary"))
        )
    },
    val cancelButtonIcon: @Composable () -> Painter = {
        painterResource(id = R.drawable.close_24px)
    },
    val color: GalleroColor = GalleroColor("?sbColorPrimary"),
    val actions: @Composable RowScope.() -> Unit = {}
)
