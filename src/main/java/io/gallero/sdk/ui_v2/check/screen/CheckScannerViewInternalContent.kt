/*
 * Builds the check scanner screen as a composable lambda that wires the view model's state flows
 * into the UI. The camera permission is checked first, except in inspection mode where it counts
 * as granted, and the current grant is copied into viewModel.permissionEnabled. When the
 * permission is granted, the Box stacks several layers in order: the scaffold with its top bar,
 * action bar and box content, then the success overlay, the alert dialogs and the intro dialog.
 * Otherwise only the permission view is shown, and closing it reports an OperationCanceledError.
 * Three remembered dp states are handed to CheckScannerViewBoxContent so that it can resize the
 * header, footer and bottom padding.
 */
package io.gallero.sdk.ui_v2.check.screen

import android.Manifest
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.PermissionStatus
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.check.components.CheckIntroductionDialog
import io.gallero.sdk.ui_v2.check.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import kotlinx.coroutines.CoroutineScope

/**
 * Internal composable holding the core UI structure for the Check Scanner.
 * Handles scaffold setup, layout, blur effects, navigation logic, and interaction overlays.
 *
 * @param viewModel Internal ViewModel managing scanner state and logic.
 * @param modifier Base modifier.
 * @param config Scanner screen configuration.
 * @param enableBackNavigation Flag to enable/disable Back button interception.
 * @param onCheckScannerClosed Callback for closure events (errors, cancellations).
 * @return A composable lambda for the screen content.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun checkScannerViewInternalContent(
        viewModel: BaseCheckScannerViewModel,
        modifier: Modifier,
        config: CheckScannerScreenConfiguration,
        enableBackNavigation: Boolean,
        onCheckScannerClosed: (Result.Failure) -> Unit
): @Composable () -> Unit = {
    val context = LocalContext.current
    val isPreviewMode = LocalInspectionMode.current
    val checkScanState = viewModel.uiSteps.collectAsState()

    val contentModifier = modifier.keepScreenOn(config.keepScreenOn)

    Box(modifier = contentModifier, contentAlignment = Alignment.TopStart) {
        val coroutineScope = rememberCoroutineScope()

        // When enableBackNavigation is false the handler is disabled, so a back press skips
        // viewModel.onBackPressed and goes to whatever outer back handling exists.
        BackHandler(enableBackNavigation) { viewModel.onBackPressed() }

        // --- Layout State Calculations ---
        val backgroundColor = config.backgroundColor.colorOrPalette()

        // Either condition is enough: a top bar with an opaque colour but a mode other than SOLID
        // still counts as transparent. The result is passed to GalleroScaffold as
        // isTopBarTransparent.
        val hasTransparentTopBar =
                config.topBar.backgroundColor.isTransparent() ||
                        config.topBar.mode != TopBarMode.SOLID

        // --- Permission Handling ---
        val isCameraPermissionGranted =
                if (isPreviewMode) true
                else
                        rememberPermissionState(Manifest.permission.CAMERA).let {
                            // This block runs only outside inspection mode, so previews never
                            // touch the permission API and always take the granted branch.
                            permission ->
                            val onPermissionResult: CoroutineScope.() -> Unit =
                                    remember(viewModel, permission) {
                                        {
                                            // The lambda reads permission.status when it is
                                            // called, not when it is built. It is keyed on
                                            // viewModel and permission, so a new view model or
                                            // permission state gets a fresh lambda.
                                            viewModel.permissionEnabled.value =
                                                    permission.status.isGranted
                                        }
                                    }
                            // Keyed on the boolean grant, this runs on first composition and again
                            // each time the grant flips. That keeps permissionEnabled in step with
                            // the system status; the CoroutineScope receiver lets the lambda be
                            // called inside the effect.
                            LaunchedEffect(permission.status.isGranted) {
                                onPermissionResult()
                            }

                            // Request permission immediately if denied
                            if (permission.status == PermissionStatus.Denied(false) &&
                                            !LocalInspectionMode.current
                            ) {
                                // A SideEffect runs only after the composition has been applied,
                                // so the system dialog is never launched in the middle of
                                // composing. Denied(false) means denied without a rationale to
                                // show.
                                SideEffect { permission.launchPermissionRequest() }
                            }
                            // Reading status here subscribes this composition to it, so a grant or
                            // denial recomposes the screen and switches the branch below.
                            permission.status.isGranted
                        }

        if (isCameraPermissionGranted) {
            // A non-null bitmap drives two things: the blur target, which goes from 0 to 20, and
            // the content that the box shows for a captured image.
            val bitmapState = viewModel.bitmap.collectAsState()

            // Effects: Background Blur
            val backgroundBlur by
                    animateFloatAsState(
                            targetValue = if (bitmapState.value == null) 0f else 20f,
                            label = "animatedBlur"
                    )
            // Starting sizes until CheckScannerViewBoxContent writes new values. They are mutable state
            // so that updates recompose the scaffold's content padding.
            val footerHeight = remember { mutableStateOf(40.dp) }
            // headerHeight is passed as topHintSize, and footerHeight as bottomHintSize.
            val headerHeight = remember { mutableStateOf(40.dp) }
            // Passed as actionBarBottomPadding; it starts at zero until the box content sets it.
            val contentPadding = remember { mutableStateOf(0.dp) }
            // Handed down so the box content can convert measured pixel sizes into dp for the
            // states above.
            val currentDensity = LocalDensity.current

            // Blur the whole scaffold while a captured image is shown
            val blurredCameraLayer =
                    Modifier.fillMaxSize()
                            .background(backgroundColor)
                            .blur(backgroundBlur.dp)

            // The blur modifier applies to the whole scaffold, bars included. The bar factories
            // return composable lambdas, which is why each is invoked at once with (). Example:
            // when a bitmap appears, the target becomes 20f and the blur animates up to 20.dp.
            GalleroScaffold(
                    modifier = blurredCameraLayer,
                    bottomBar = { CheckScannerActionBarContent(config, viewModel)() },
                    topBar = { CheckScannerTopBarContent(config, onCheckScannerClosed, viewModel)() },
                    isTopBarTransparent = hasTransparentTopBar,
                    content = { paddingValues ->
                        CheckScannerViewBoxContent(
                                paddingValues = paddingValues,
                                actionBarBottomPadding = contentPadding,
                                config = config,
                                viewModel = viewModel,
                                backgroundColor = backgroundColor,
                                previewMode = isPreviewMode,
                                bitmap = bitmapState,
                                topHintSize = headerHeight,
                                bottomHintSize = footerHeight,
                                densityValue = currentDensity,
                                context = context,
                                state = checkScanState
                        )
                    },
                    floatingActionButtonPosition = FabPosition.Center,
                    backgroundColor = backgroundColor
            )

            // Success Overlay (shown when analysis completes)
            if (checkScanState.value
                            is BaseCheckScannerViewModel.CheckScanningState.Success
            ) {
                // Drawn after the scaffold in the same Box, this overlay sits on top of the
                // blurred layer and is not blurred itself. It appears only while uiSteps holds
                // Success.
                ScanCompletionOverlay(config.successOverlay, warning = false)
            }

            // Alert Dialogs
            GalleroDialogWrapper(
                    modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 56.dp),
                    handler =
                            viewModel.alertDialog.collectAsState().value
            )

            // Introduction Dialog
            CheckIntroductionDialog(
                    state = viewModel.showIntroDialog.collectAsState(),
                    config = config.introScreen,
                    onIntroDialogDismiss = { viewModel.onIntroDialogDismiss() }
            )
        } else {
            // Permission Denied View
            GalleroCameraPermissionView(
                    modifier = modifier,
                    permissionConfig = config.cameraPermission,
                    padding = 0.dp,
                    onClose = {
                        onCheckScannerClosed(
                                Result.OperationCanceledError("Canceled by user")
                        )
                    }
            )
        }
    }
}
