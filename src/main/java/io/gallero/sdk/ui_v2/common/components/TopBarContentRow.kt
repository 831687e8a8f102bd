/*
 * Lays out a top bar as three slots in one Row: a cancel slot at the start, a title that takes the
 * remaining width, and the actions at the end. The cancel button appears as an icon or as text,
 * depending on its foreground configuration. Both side slots get the same minimum width, chosen
 * from the cancel button's form, so the title sits at the bar's centre. This holds as long as
 * neither side grows past that width.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The top bar's row: the cancel button at the start (an icon, or its text when the icon is
 * switched off), the title centred, and the actions at the end. The start and end slots are as
 * wide as the cancel button needs, so the title stays centred.
 */
@Composable
fun TopBarContentRow(
    cancelButtonConfiguration: ButtonConfiguration?,
    actions: @Composable RowScope.() -> Unit,
    title: StyledText,
    enable: Boolean,
    goBack: () -> Unit,
    navBackIcon: Painter,
) {
    // A configuration that is not visible is treated like no button: the slot stays empty but
    // keeps its width.
    val cancelButton = cancelButtonConfiguration?.takeIf { it.visible }
    // With no button the icon width is used, so the title's position does not depend on whether a
    // cancel button exists.
    val sideWidth = when {
        cancelButton == null -> closeButtonIconTotalWidth
        cancelButton.foreground.iconVisible -> closeButtonIconTotalWidth
        else -> closeButtonTextTotalWidth
    }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The start slot grows past the minimum only if its content needs more room.
        Box(modifier = Modifier.widthIn(min = sideWidth), contentAlignment = Alignment.CenterStart) {
            if (cancelButton != null) {
                if (cancelButton.foreground.iconVisible) {
                    // The icon form is built from the same callback, enabled flag and
                    // configuration, and then invoked to draw it.
                    CancelIconButton(goBack, enable, cancelButton, navBackIcon)()
                } else {
                    // When the icon is switched off, the configured text is shown on one line and
                    // cut off with an ellipsis if it is too long.
                    TextButton(onClick = goBack, enabled = enable) {
                        Text(
                            text = cancelButton.textValue(),
                            color = cancelButton.foreground.color.colorOrPalette(),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = LocalGalleroTheme.current.typography.body1.withShadow(cancelButton.foreground),
                        )
                    }
                }
            }
        }
        // The title takes all the width the side slots leave, minus 8 dp on each side, and is cut
        // off with an ellipsis on a single line.
        Box(modifier = Modifier.weight(1f).padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
            // A hidden title still keeps its slot, so the side slots do not move.
            if (title.visible) {
                Text(
                    text = title.textValue(),
                    color = title.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(title),
                )
            }
        }
        // The actions are packed against the end and get the same minimum width as the start slot,
        // which keeps the title centred.
        Row(
            modifier = Modifier.widthIn(min = sideWidth),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            content = actions,
        )
    }
}
