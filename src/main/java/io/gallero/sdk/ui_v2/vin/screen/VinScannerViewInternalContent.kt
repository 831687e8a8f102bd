/*
 * Builds the VIN scanner screen inside a box that keeps the screen on and sends back presses to
 * the view model, then picks between the scanner UI and a camera permission view based on the
 * camera permission. With permission granted, it lays out a scaffold with top bar, action bar and
 * padded content, blurs it while the view model holds a bitmap, and draws the completion overlay,
 * confirmation dialog and introduction dialog over it. The view model is the shared state: its
 * flows drive the step, dialogs and bitmap, and it receives the permission status, back presses
 * and intro events. Closing from the top bar or the permission view reports an
 * OperationCanceledError through onVinScannerClosed.
 */
package io.gallero.sdk.ui_v2.vin.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.vin.R
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.vin.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.vin.components.VinIntroductionDialog
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration

@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun VinScannerViewInternalContent(
    modifier: Modifier,
    viewModel: BaseVinViewModel,
    enableBackNavigation: Boolean,
    config: VinScannerScreenConfiguration,
    onVinScannerClosed: (Result.Failure) -> Unit
) {
    val context = LocalContext.current
    val inEditMode = LocalInspectionMode.current
    val density = LocalDensity.current

    // The keep-screen-on flag comes from the view model's own configuration, not from the config
    // parameter that styles the rest of the screen.
    val screenModifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn)

    Box(modifier = screenModifier) {
        // Back presses are intercepted only while enableBackNavigation is true; otherwise this
        // handler is disabled and back is left to outer handlers.
        BackHandler(enableBackNavigation) {
            viewModel.onBackPressed()
        }

        val uiStateFlow = viewModel.uiSteps.collectAsState()
        val showIntroDialog = viewModel.showIntroDialog.collectAsState()

        val dialogHandler = viewModel.confirmationDialog.collectAsState()

        val color = config.backgroundColor.colorOrPalette()

        // The bar counts as transparent if its color is transparent, or else if its mode is
        // anything but SOLID; for example, SOLID with an opaque color gives false.
        val topBarIsTransparentBackground = if(config.topBar.backgroundColor.isTransparent()) {
            true
        } else {
            config.topBar.mode != TopBarMode.SOLID
        }

        // If not in edit mode (Composable preview) then check permissions to use the camera!
        val isPermissionEnabled = if (!inEditMode) {
            val cameraPermissionState = rememberPermissionState(android.Manifest.permission.CAMERA)
            // Keep the view model informed about the current permission status
            LaunchedEffect(cameraPermissionState.status.isGranted) {
                viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
            }

            // Only a denial whose shouldShowRationale is false starts the automatic request. A
            // denial that needs a rationale skips it and falls through to the permission view.
            if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
                if (!LocalInspectionMode.current) {
                    // SideEffect runs after each committed composition while this status holds, so
                    // the request is launched from there rather than during composition.
                    SideEffect {
                        cameraPermissionState.launchPermissionRequest()
                    }
                }
            }
            cameraPermissionState.status.isGranted
        } else {
            true
        }

        if (isPermissionEnabled) {
            val bitmap = viewModel.bitmap.collectAsState()

            // The blur target is 10 while the view model holds a bitmap and 0 otherwise, animated
            // between them and applied in dp to the whole scaffold.
            val blurRadius by animateFloatAsState(targetValue = if (bitmap.value == null) {
                0f
            } else {
                10f
            }, label = "animatedBlur")
            // The three spacing holders start at 40, 40 and 0 dp and are remembered, so the same
            // instances survive recomposition. Note that they are passed under other parameter
            // names: actionBarBottomPadding, bottomHintSize and cameraHintSize.
            val topBarFabToSpacing = remember {
                mutableStateOf(40.dp)
            }

            val topBarTopSpacing = remember {
                mutableStateOf(40.dp)
            }

            val topBarSubHeaderSpacing = remember {
                mutableStateOf(0.dp)
            }

            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color)
                    .blur(radius = blurRadius.dp),
                topBar = {
                    VinScannerTopBar(config, viewModel, onVinScannerClosed)
                },
                isTopBarTransparent = topBarIsTransparentBackground,
                bottomBar = {
                    VinActionBar(
                        modifier = Modifier
                            .fillMaxWidth()
                            .safeContentArea(top = false, start = false, end = false),
                        configuration = config,
                        model = viewModel,
                    )
                },
                floatingActionButtonPosition = FabPosition.Center,
                backgroundColor = color,
                content = { paddingValues ->
                    VinScannerPaddingContent(
                        paddingValues = paddingValues,
                        modifier = Modifier,
                        actionBarBottomPadding = topBarFabToSpacing,
                        bottomHintSize = topBarTopSpacing,
                        config = config,
                        cameraHintSize = topBarSubHeaderSpacing,
                        viewModel = viewModel,
                        backgroundColor = color,
                        previewMode = inEditMode,
                        density = density,
                        bitmap = bitmap,
                    )
                },
            )
            // The completion overlay appears only when the confirmation alert is disabled and the
            // step is Presentation or Success. With the alert enabled, this branch draws nothing.
            if (!config.confirmationAlertDialogEnabled && (uiStateFlow.value is BaseVinViewModel.VinState.Presentation || uiStateFlow.value is BaseVinViewModel.VinState.Success)) {
                ScanCompletionOverlay(config.successOverlay)
            }
            // Composed after the scaffold in the same Box, so the dialog draws above it. It gets
            // the handler value current at each recomposition.
            GalleroDialogWrapper(modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 56.dp), handler = dialogHandler.value)
            // The intro dialog receives the State object itself rather than its value, and
            // dismissal is reported back to the view model.
            VinIntroductionDialog(
                showIntroDialog = showIntroDialog,
                config = config.introScreen,
                onIntroDialogDismiss = { viewModel.onIntroDialogDismiss() },
            )
        } else {
            // This view replaces the whole scanner while permission is not granted, and closing it
            // reports the same cancellation as the top bar's back action.
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = config.cameraPermission,
                padding = 0.dp,
                onClose = {
                    onVinScannerClosed(Result.OperationCanceledError("Canceled by user"))
                })
        }
    }
}

/**
 * The VIN screen's top bar: its close button cancels the screen, and while the configuration shows
 * it, a help button opens the introduction screen.
 */
@Composable
private fun VinScannerTopBar(
    config: VinScannerScreenConfiguration,
    viewModel: BaseVinViewModel,
    onVinScannerClosed: (Result.Failure) -> Unit,
) {
    // goBack does not navigate: it reports an OperationCanceledError with the message "Canceled by
    // user" to the caller.
    GalleroCommonTopBar(
        config = config.topBar,
        goBack = { onVinScannerClosed(Result.OperationCanceledError("Canceled by user")) },
        actions = {
            if (config.topBarOpenIntroScreenButton.visible) {
                // The enabled state is collected only while the help button is visible, so the
                // view model's flow gates clicks without hiding the icon.
                val enabled by viewModel.introDialogButtonEnabled.collectAsState()
                IconButton(onClick = viewModel::onIntroClicked, enabled = enabled) {
                    Icon(
                        painterResource(R.drawable.ic_help_outline_24),
                        contentDescription = config.topBarOpenIntroScreenButton.accessibilityDescription.textValue(),
                        tint = config.topBarOpenIntroScreenButton.color.colorOrPalette(),
                    )
                }
            }
        },
    )
}
