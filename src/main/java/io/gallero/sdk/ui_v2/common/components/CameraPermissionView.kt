/*
 * Shows a camera-permission prompt in Compose, built from a CameraPermissionScreen config that
 * decides which parts appear and how they are styled. GalleroCameraPermissionView wraps the
 * content in a padded, scrollable, centered box, and PermissionView stacks an icon, a title, an
 * explanation and two buttons, each only when its visible flag is set. The enable button either
 * asks for the CAMERA permission or opens the app's system settings page, depending on the current
 * permission status. The close button calls the caller's callback, and the two previews render one
 * shared default config after changing its visibility flags.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package io.gallero.sdk.ui_v2.common.components

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Only the previews use this default config. Each preview changes its visibility flags in place
 * before rendering.
 */
private val defaultPermissionConfig: CameraPermissionScreen = CameraPermissionScreen().apply {
    enableCameraTitle.text = "Enable Camera Permissions"
    enableCameraTitle.color = GalleroColor(Color.Black)
    enableCameraExplanation.text = "Gallero SDK needs access to your camera to scan documents."
    enableCameraExplanation.color = GalleroColor(Color.DarkGray)
    enableCameraButton.text = "Enable Permissions"
    enableCameraButton.foreground = ForegroundStyle().apply { color = GalleroColor(Color.White) }
    enableCameraButton.background = BackgroundStyle().apply {
        fillColor = GalleroColor(Color.Red)
        strokeWidth = 0.0
    }
    closeButton.text = "Close"
    closeButton.background = BackgroundStyle().apply {
        fillColor = GalleroColor(Color.Transparent)
        strokeColor = GalleroColor(Color.Transparent)
        strokeWidth = 0.0
    }
    closeButton.foreground = ForegroundStyle().apply { color = GalleroColor(Color.Red) }
}

/**
 * The caller owns closing, and onClose is passed straight through as the close button's action.
 * padding only insets the bottom edge.
 */
@Composable
fun GalleroCameraPermissionView(
    modifier: Modifier = Modifier,
    permissionConfig: CameraPermissionScreen,
    padding: Dp = 0.dp,
    onClose: () -> Unit,
) {
    // Padding comes before background, so the bottom inset is not painted with the screen color.
    // verticalScroll lets content taller than the viewport scroll instead of being clipped.
    Box(modifier
        .padding(bottom = padding)
        .background(permissionConfig.background.colorOrPalette())
        .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center) {
        PermissionView(permissionConfig, onClose)
    }
}

@Composable
private fun PermissionView(screen: CameraPermissionScreen,
              onClickClose: () -> Unit) {

    // Status bar icons are light for every mode except DARK, and the bar is hidden only for
    // HIDDEN.
    GalleroSystemBar(
        statusBarColor = Color.Transparent,
        isLightStatusBarIcons = screen.statusBarMode != StatusBarMode.DARK,
        isStatusBarVisible = screen.statusBarMode != StatusBarMode.HIDDEN,
    ) {
        // Width is capped at 500dp so the layout does not stretch on tablets. safeContentPadding
        // keeps the column clear of system bars and cutouts.
        Column(
            modifier = Modifier
                .wrapContentSize()
                .widthIn(max = 500.dp)
                .padding(horizontal = 16.dp)
                .safeContentPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Set icon
            if (screen.icon.visible) {
                // A 100dp circle filled with iconBackground, with the 45dp icon centered inside
                // it.
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .background(
                            screen.iconBackground.colorOrPalette(),
                            CircleShape
                        ), contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_permission),
                        contentDescription = null,
                        tint = screen.icon.color.colorOrPalette(),
                        modifier = Modifier.size(45.dp)
                    )
                }
                // Each spacer sits inside its element's visibility check, so a hidden element
                // leaves no gap behind.
                Spacer(Modifier.height(24.dp))
            }
            // Set Enable Camera Title
            if (screen.enableCameraTitle.visible) {
                // Long titles are cut to two lines with an ellipsis. The explanation below allows
                // five lines.
                Text(
                    text = screen.enableCameraTitle.textValue(),
                    color = screen.enableCameraTitle.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    style = LocalGalleroTheme.current.typography.h2.withShadow(screen.enableCameraTitle),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Spacer(Modifier.height(12.dp))
            }
            // Set Enable Camera Description
            if (screen.enableCameraExplanation.visible) {
                Text(
                    text = screen.enableCameraExplanation.textValue(),
                    color = screen.enableCameraExplanation.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(screen.enableCameraExplanation),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5,
                )
                Spacer(Modifier.height(24.dp))
            }
            // A hidden enable button also skips the permission-state setup below, so no permission
            // state is created.
            if (screen.enableCameraButton.visible) {
                // LocalInspectionMode is true only in previews. In that case the lambda chosen is
                // a no-op, and the context and permission state below are never touched.
                val onClick: () -> Unit = if (LocalInspectionMode.current) {
                    // Renders the action props to be empty callbacks as we need it for the preview
                    {}
                } else {
                    // In case we're running the actual app-runtime, we can instantiate actions that won't work in the preview
                    val context = LocalContext.current.applicationContext
                    // rememberPermissionState tracks CAMERA and recomposes when its status
                    // changes.
                    val state = rememberPermissionState(Manifest.permission.CAMERA)
                    // With no keys, remember keeps one lambda across recompositions. This is fine
                    // because the lambda reads state.status at click time, not at creation.
                    remember {
                        {
                            // Denied(false) means no rationale flag is set, so the system dialog
                            // is requested. Denied(true) opens settings instead. When the status
                            // is Granted, neither branch matches and a click does nothing.
                            if (state.status == PermissionStatus.Denied(false)) {
                                state.launchPermissionRequest()
                            } else if (state.status == PermissionStatus.Denied(true)) {
                                openPermissionSettings(context)
                            }
                        }
                    }
                }
                // height(48.dp) fixes the button height before fillMaxSize, so the button fills
                // the column width at 48dp tall.
                GalleroButton(
                    Modifier
                        .height(48.dp)
                        .fillMaxSize(),
                    screen.enableCameraButton,
                    onClick = onClick
                )
                // A gap of 15dp separates the enable button from the close button.
                Spacer(Modifier.height(15.dp))
            }
            // The close button runs onClickClose directly and has no preview-mode branch, since
            // the callback comes from the caller.
            if (screen.closeButton.visible) {
                GalleroButton(
                    Modifier
                        .height(48.dp)
                        .fillMaxSize(),
                    screen.closeButton,
                    onClick = onClickClose,
                )
            }
        }
    }
}

/**
 * Opens the system "app details" page for this package through a package: URI, where the user can
 * grant the permission by hand. FLAG_ACTIVITY_NEW_TASK is needed because the caller passes the
 * application context, not an Activity, and starting an activity from a non-Activity context
 * requires that flag.
 */
private fun openPermissionSettings(context: Context) {
    Intent(
        ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    ).also { it.addFlags(FLAG_ACTIVITY_NEW_TASK) }
        .run(context::startActivity)
}

/**
 * Renders the full layout with every element made visible.
 */
@Preview(showBackground = true)
@Composable
private fun PermissionViewPreview() {
    defaultPermissionConfig.apply {
        icon.visible = true
        enableCameraTitle.visible = true
        enableCameraExplanation.visible = true
        enableCameraButton.visible = true
        closeButton.visible = true
    }
    GalleroCameraPermissionView(
        permissionConfig = defaultPermissionConfig,
        modifier = Modifier.fillMaxSize(),
        onClose = {}
    )
}

/**
 * Hides the icon, title and explanation, and leaves the button flags as they already are on the
 * shared config.
 */
@Preview(showBackground = true)
@Composable
private fun PermissionViewPreviewPartial() {
    defaultPermissionConfig.apply {
        icon.visible = false
        enableCameraTitle.visible = false
        enableCameraExplanation.visible = false
    }
    GalleroCameraPermissionView(
        permissionConfig = defaultPermissionConfig,
        modifier = Modifier.fillMaxSize(),
        onClose = {}
    )
}
