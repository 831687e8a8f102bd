/*
 * Shows a modal dialog as a full-screen fading layer: a tinted scrim behind a colored Surface
 * holding caller content. GalleroDialogWrapper drives it from a nullable handler: a non-null
 * handler makes it visible, and the handler's config supplies the alignment and colors. Its button
 * callbacks go both to GalleroAlert and, for cancel, to the scrim's tap dismissal.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

import io.gallero.sdk.ui_v2.common.theme.paletteColor

@Composable
fun GalleroModalDialog(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.BottomCenter,
    visible: Boolean,
    shouldLock: Boolean = false,
    sheetColor: Color = paletteColor { sbColorSurface },
    overlayColor: Color = paletteColor { sbColorModalOverlay },
    titleColor: Color = paletteColor { sbColorOnSurface },
    onDismissClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Fades the scrim and sheet together over 250 ms. Content stays composed until the exit fade
    // finishes.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(250), initialAlpha = 0f),
        exit = fadeOut(tween(250), targetAlpha = 0f),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = alignment) {
            // A locked dialog cannot be dismissed by tapping the overlay
            Scrim(overlayColor, { if (!shouldLock) onDismissClick() }, visible)
            Surface(
                modifier = modifier,
                color = sheetColor,
                contentColor = titleColor,
                content = content,
            )
        }
    }
}

@Composable
private fun Scrim(color: Color, onDismiss: () -> Unit, visible: Boolean) {
    // An unspecified overlay color draws no scrim and installs no tap handler, so the dialog then
    // has no outside-tap dismissal.
    if (color != Color.Unspecified) {
        // Uses the default tween, so the tint animates between 0 and 1 alpha alongside the outer
        // fade.
        val alpha by animateFloatAsState(if (visible) 1f else 0f, tween())
        // Once visible turns false during the exit fade, taps on the scrim are ignored, so a
        // fading dialog cannot fire dismiss again.
        val dismissModifier = if (visible) {
            // Keying on onDismiss restarts the tap detector whenever a different callback instance
            // is passed.
            Modifier.pointerInput(onDismiss) { detectTapGestures { onDismiss() } }
        } else {
            Modifier
        }
        Canvas(Modifier.fillMaxSize().then(dismissModifier)) {
            drawRect(color = color, alpha = alpha)
        }
    }
}

@Composable
fun GalleroDialogWrapper(
    modifier: Modifier = Modifier,
    handler: GalleroDialogHandler?,
) {
    val dialogAlignment = handler?.dialogAlignment ?: Alignment.Center
    // Each color falls back to a fixed default when the handler, its config or the specific field
    // is null.
    val sheetColor: Color = handler?.config?.sheetColor?.colorOrPalette() ?: Color.White
    val overlayColor: Color = handler?.config?.modalOverlayColor?.colorOrPalette() ?: Color.Black
    val titleColor: Color = handler?.config?.title?.color?.colorOrPalette() ?: Color.Black
    // Without a handler, dismissing runs an empty lambda and does nothing.
    val cancelButtonClick: () -> Unit =  handler?.cancelButtonClick ?: { }
    GalleroModalDialog(
        modifier = modifier,
        alignment = dialogAlignment,
        visible = handler != null,
        shouldLock = handler?.shouldLock ?: false,
        sheetColor = sheetColor,
        overlayColor = overlayColor,
        titleColor = titleColor,
        onDismissClick = cancelButtonClick,
        content = {
            handler?.let {
                // While fading out after the handler becomes null, this renders nothing, so the
                // sheet fades with no alert inside.
                GalleroAlert(
                    config = it.config,
                    okClick = it.okButtonClick,
                    actionClick = it.actionButtonClick,
                    cancelClick = it.cancelButtonClick,
                )
            }
        }
    )
}
