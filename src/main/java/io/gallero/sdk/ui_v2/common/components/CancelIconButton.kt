/*
 * Wraps a Material IconButton around one back icon so a top bar can offer a cancel action. The
 * click handler, enabled flag, colours, accessibility text and painter are all fixed when the
 * object is built, and they are read each time invoke composes.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter

import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Icon button of the top bar that invokes [goBack] when clicked.
 */
internal class CancelIconButton(
    private val goBack: () -> Unit,
    private val cancelButtonEnabled: Boolean,
    private val cancelButton: ButtonConfiguration,
    private val navBackIcon: Painter,
) {
    @Composable
    operator fun invoke() {
        // The icon's alpha comes from LocalContentAlpha, which IconButton lowers when enabled is
        // false, so the icon dims while clicks are blocked.
        IconButton(
            onClick = goBack,
            enabled = cancelButtonEnabled,
            content = {
                Icon(
                    navBackIcon,
                    tint = cancelButton.foreground.color.colorOrPalette(),
                    contentDescription = cancelButton.accessibilityDescription.textValue(),
                    modifier = Modifier.alpha(LocalContentAlpha.current)
                )
            },
        )
    }
}
