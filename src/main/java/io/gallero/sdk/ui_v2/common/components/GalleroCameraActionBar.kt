/*
 * Draws a camera action bar with up to three round buttons: flash toggle, zoom level and
 * front/back camera switch. GalleroCameraActionBar reads visibility from the configuration and
 * hands each shown button its State and the shared onAction callback. Each private button
 * composable picks colors or an icon from its state and wraps the content in GalleroRoundButton.
 * Clicks only report a click action object upward; the caller's handler changes the states, and
 * the buttons recompose when they read them.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

import java.util.Locale

/**
 * Zoom labels below 10 keep one decimal place, so 1.5f shows as "1.5x".
 */
private const val ZOOM_VALUE_FORMAT_DECIMAL = "%.1fx"
/**
 * Zoom labels of 10 or more drop the decimals, so 12.34f shows as "12x".
 */
private const val ZOOM_VALUE_FORMAT_WHOLE = "%.0fx"
/**
 * Sets both the fixed height and the minimum width of every round button, so short content still
 * gives a 48dp circle.
 */
private val buttonSize = 48.dp

@Composable
fun GalleroCameraActionBar(
    config: ActionBarConfiguration,
    flashEnabled: State<Boolean>,
    cameraModule: State<CameraModule>,
    flashButtonEnabled: State<Boolean>,
    zoomState: State<Float>,
    onAction: (UiAction) -> Unit
) {
    // Hidden buttons are not composed at all, so the 16dp spacing and centering adjust to however
    // many buttons remain.
    Row(
        modifier = Modifier
            .height(Constants.Ui.actionBarHeight)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            space = 16.dp,
            alignment = Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The flash button needs both the configuration flag and the runtime flashButtonEnabled
        // state. If either is false, the button is left out entirely rather than shown disabled.
        if (config.flashButton.visible && flashButtonEnabled.value) {
            FlashButton(
                button = config.flashButton,
                flashEnabled = flashEnabled,
                onClick = onAction
            )
        }

        if (config.zoomButton.visible) {
            ZoomButton(
                button = config.zoomButton,
                zoomState = zoomState,
                onClick = onAction
            )
        }

        if (config.flipCameraButton.visible) {
            CameraModuleButton(
                button = config.flipCameraButton,
                cameraModule = cameraModule,
                onClick = onAction
            )
        }
    }
}

/**
 * onAction is typed on UiAction, so it can be passed where a FlashClickAction handler is expected.
 * That is allowed because function parameters are contravariant.
 */
@Composable
private fun FlashButton(
    button: RoundButton,
    flashEnabled: State<Boolean>,
    onClick: (FlashClickAction) -> Unit
) {

    // When flash is on, the button uses the active color pair and the filled flash icon. When it
    // is off, it uses the base colors and the "off" icon.
    val (backgroundColor, foregroundColor, iconPainter) = if (flashEnabled.value) {
        Triple(
            button.activeBackgroundColor,
            button.activeForegroundColor,
            painterResource(R.drawable.ic_flash_icon)
        )
    } else {
        Triple(
            button.backgroundColor,
            button.foregroundColor,
            painterResource(R.drawable.ic_flash_icon_off)
        )

    }

    // testTagsAsResourceId exposes the test tag as a resource id, so UI tests outside Compose can
    // find the button.
    val buttonModifier = Modifier.semantics {
        testTag = "FLASH_BUTTON"
        testTagsAsResourceId = true
    }

    GalleroRoundButton(
        modifier = buttonModifier,
        backgroundColor = backgroundColor.colorOrPalette(),
        onClickAction = { onClick(FlashClickAction) },
        accessibilityDescription = button.accessibilityDescription.textValue()
    ) {
        Icon(
            painter = iconPainter,
            contentDescription = button.accessibilityDescription.textValue(),
            tint = foregroundColor.colorOrPalette()
        )
    }
}

/**
 * Shows the current zoom as text instead of an icon. Reading zoomState.value inside the content
 * lambda recomposes only this label when the zoom changes.
 */
@Composable
private fun ZoomButton(
    button: RoundButton,
    zoomState: State<Float>,
    onClick: (ZoomClickAction) -> Unit
) {
    // Read once and reused for both the click label and the text's content description, so the two
    // always match.
    val accessibilityDescription = button.accessibilityDescription.textValue()
    val buttonModifier = Modifier.semantics {
        testTag = "ZOOM_BUTTON"
        testTagsAsResourceId = true
    }
    GalleroRoundButton(
        modifier = buttonModifier,
        backgroundColor = button.backgroundColor.colorOrPalette(),
        onClickAction = { onClick(ZoomClickAction) },
        accessibilityDescription = accessibilityDescription,
    ) {
        // Locale.ROOT keeps a dot as the decimal separator on every device locale. Note that 9.96f
        // is below 10, so it still takes the decimal format and rounds to "10.0x".
        val text = String.format(
            Locale.ROOT,
            if (zoomState.value >= 10) ZOOM_VALUE_FORMAT_WHOLE else ZOOM_VALUE_FORMAT_DECIMAL,
            zoomState.value
        )

        // The single line with ellipsis keeps long labels inside the fixed 48dp height. The button
        // still widens for extra text because its width only has a minimum.
        Text(
            text = text,
            modifier = Modifier.semantics { contentDescription = accessibilityDescription },
            color = button.foregroundColor.colorOrPalette(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = LocalGalleroTheme.current.typography.subtitle2
        )
    }
}

/**
 * The icon stays the same for both modules; only the colors show which camera is active.
 */
@Composable
private fun CameraModuleButton(
    button: RoundButton,
    cameraModule: State<CameraModule>,
    onClick: (CameraModuleClickAction) -> Unit
) {

    // FRONT is treated as the active state and gets the active colors. Every other CameraModule
    // value falls back to the base colors.
    val (iconBackgroundColor, iconForegroundColor) = if (cameraModule.value == CameraModule.FRONT) {
        button.activeBackgroundColor to button.activeForegroundColor
    } else {
        button.backgroundColor to button.foregroundColor
    }

    val buttonModifier = Modifier.semantics {
        testTag = "CAMERA_MODULE_BUTTON"
        testTagsAsResourceId = true
    }

    GalleroRoundButton(
        modifier = buttonModifier,
        backgroundColor = iconBackgroundColor.colorOrPalette(),
        onClickAction = { onClick(CameraModuleClickAction) },
        accessibilityDescription = button.accessibilityDescription.textValue(),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_camera_module_toggle),
            contentDescription = button.accessibilityDescription.textValue(),
            tint = iconForegroundColor.colorOrPalette()
        )
    }
}

/**
 * Shared circular button used by all three bar buttons. The caller passes an already resolved
 * background color and a content lambda, which is centered in a Box.
 */
@Composable
fun GalleroRoundButton(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    onClickAction: () -> Unit,
    accessibilityDescription: String?,
    content: @Composable BoxScope.() -> Unit
) {
    // Both values are remembered so the ripple color and interaction source survive recomposition.
    // The interaction source must be the same object for press events to reach the ripple.
    val rippleColor = remember { GalleroColor("?sbColorSurfaceLow") }
    val interactionSource = remember { MutableInteractionSource() }

    // Order matters here. The clip comes before clickable so the touch area and ripple are
    // circular. The clickable has no indication of its own, and the separate indication modifier
    // shares its interactionSource to draw a ripple in the custom color. Because the indication
    // comes before the background, the ripple is drawn over the fill.
    val clickableModifier =
        modifier
            .sizeIn(minWidth = buttonSize)
            .height(buttonSize)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClickLabel = accessibilityDescription?.let { it.textValue() },
                role = Role.Button,
                onClick = onClickAction
            )
            .indication(
                interactionSource = interactionSource,
                indication = ripple(color = rippleColor.colorOrPalette())
            )
            .background(backgroundColor, CircleShape)
            .padding(7.dp)

    Box(
        contentAlignment = Alignment.Center,
        content = content,
        modifier = clickableModifier
    )
}

/**
 * Preview with default configuration, flash off, zoom 1.5 and the front camera, so the camera
 * button shows its active colors.
 */
@Preview
@Composable
private fun GalleroCameraActionBarPreview() {
    val config = ActionBarConfiguration()
    val flashEnabled = remember { mutableStateOf(false) }
    val flashAvailable = remember { mutableStateOf(true) }
    val zoomValue = remember { mutableStateOf(1.5f) }
    val cameraModule = remember { mutableStateOf(CameraModule.FRONT) }

    GalleroCameraActionBar(
        config = config,
        flashEnabled = flashEnabled,
        cameraModule = cameraModule,
        flashButtonEnabled = flashAvailable,
        zoomState = zoomValue,
        onAction = { }
    )
}

/**
 * Preview with flash on, so the flash button shows its active icon and colors, and the back
 * camera, so the camera button shows its base colors.
 */
@Preview
@Composable
private fun GalleroCameraActionBarPreviewFlashOn() {
    val config = ActionBarConfiguration()
    val flashEnabled = remember { mutableStateOf(true) }
    val flashAvailable = remember { mutableStateOf(true) }
    val zoomValue = remember { mutableStateOf(1.5f) }

    GalleroCameraActionBar(
        config = config,
        flashEnabled = flashEnabled,
        cameraModule = remember { mutableStateOf(CameraModule.BACK) },
        flashButtonEnabled = flashAvailable,
        zoomState = zoomValue,
        onAction = { }
    )
}
