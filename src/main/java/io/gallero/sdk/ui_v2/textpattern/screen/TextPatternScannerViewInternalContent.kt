/*
 * Builds the Compose UI of the text pattern scanner around a BaseTextPatternViewModel, whose flows
 * (UI steps, captured bitmap, intro and confirmation dialogs) are collected here as Compose state.
 * A camera permission check comes first: once it is granted, or in inspection mode where no check
 * runs, the scaffold with top bar, action bar and camera content is shown; otherwise the
 * permission screen is shown. The permission result is written back into the view model. Closing
 * the screen from the top bar or the permission screen reports a Result.OperationCanceledError
 * through onTextPatternScannerClosed.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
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
import io.gallero.sdk.ui_v2.textpattern.R
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.ui.res.painterResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.textpattern.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.textpattern.components.TextPatternIntroductionDialog
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

/**
 * Internal Text Pattern Scanner view.
 */
@OptIn(ExperimentalPermissionsApi::class)
internal class TextPatternScannerViewInternalContent(
    private val modifier: Modifier,
    private val viewModel: BaseTextPatternViewModel,
    private val enableBackNavigation: Boolean,
    private val config: TextPatternScannerScreenConfiguration,
    private val onTextPatternScannerClosed: (Result.Failure) -> Unit
) {

    /**
     * Recomposes from view model state: each collected flow that changes re-runs the parts of this
     * function that read it.
     */
    @Composable
    operator fun invoke() {
        val context = LocalContext.current
        // True in a Compose preview, where the permission request is skipped and the content is
        // told it is in preview mode.
        val isInEditMode = LocalInspectionMode.current
        val density = LocalDensity.current

        // Keeps the screen awake according to the view model's own configuration, not the screen
        // configuration passed in.
        Box(
            modifier = modifier.keepScreenOn(viewModel.configuration.keepScreenOn),
            contentAlignment = Alignment.TopStart
        ) {
            // Back presses are only intercepted when enableBackNavigation is true; otherwise the
            // system handles them.
            BackHandler(enableBackNavigation) {
                viewModel.onBackPressed()
            }

            // collect data
            val state by viewModel.uiSteps.collectAsState()
            // Kept as a State object instead of being delegated, so the introduction dialog reads
            // the value itself.
            val showIntroductionDialog = viewModel.showIntroDialog.collectAsState()

            // prepare alert messages
            val confirmationDialog by viewModel.confirmationDialog.collectAsState()

            // The same resolved color paints the scaffold modifier, the scaffold background and
            // the scanner content.
            val backgroundColor = config.backgroundColor.colorOrPalette()
            // For example, an opaque top bar in SOLID mode gives false; any other mode, or a
            // transparent color, gives true.
            val topBarHasTransparency =
                config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID

            // Null in inspection mode, which the check below treats the same as a granted
            // permission.
            val galleroCameraPermissionState = if (!isInEditMode) {
                rememberPermissionState(android.Manifest.permission.CAMERA).apply {
                    // Keyed on the grant flag, so the view model's permissionEnabled is updated on
                    // first composition and again each time the grant changes.
                    LaunchedEffect(key1 = status.isGranted) {
                        viewModel.permissionEnabled.value = status.isGranted
                    }
                    // Denied(false) means denied with no rationale to show. SideEffect runs after
                    // every successful composition in this state, so the request is launched again
                    // on each recomposition.
                    if (status == PermissionStatus.Denied(false)) {
                        if (!LocalInspectionMode.current) {
                            // Ask for the permission while it is denied without rationale
                            SideEffect {
                                launchPermissionRequest()
                            }
                        }
                    }
                }
            } else null

            //Loads camera view when permission accepted else loads camera request screen
            if (galleroCameraPermissionState?.status?.isGranted != false) {
                // A non-null bitmap sets the blur target to 10, and a null one sets it to 0;
                // animateFloatAsState animates between the two values.
                val bitmap by viewModel.bitmap.collectAsState()
                // Animate blur radius. If there is a bitmap show it blurred.
                val blurRadius by animateFloatAsState(
                    targetValue = if (bitmap == null) 0f else 10f,
                    label = "animatedBlur"
                )

                // The sizes the camera content measures: the action bar's distance from the
                // bottom, the bottom hint's minimum height and the top hint's height.
                val actionBarBottomPadding = remember { mutableStateOf(40.dp) }
                // These states are created once with remember and passed down, so the content can
                // write measured sizes that persist across recompositions.
                val bottomHintSize = remember { mutableStateOf(40.dp) }
                val cameraHintSize = remember { mutableStateOf(0.dp) }
                // The bitmap flow is collected a second time as a State object, which the scanner
                // content reads itself.
                val bitmapState = viewModel.bitmap.collectAsState()

                // Scanner view
                GalleroScaffold(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundColor)
                        .blur(blurRadius.dp),
                    topBar = { TextPatternTopBar(config, viewModel, onTextPatternScannerClosed) },
                    isTopBarTransparent = topBarHasTransparency,
                    bottomBar = {
                        TextPatternActionBar(
                            modifier = Modifier
                                .fillMaxWidth()
                                .safeContentArea(top = false, start = false, end = false),
                            configuration = config,
                            model = viewModel,
                        )
                    },
                    floatingActionButtonPosition = FabPosition.Center,
                    backgroundColor = backgroundColor,
                ) {
                    // Receives the scaffold's inner padding through it, so the content can be laid
                    // out below the top bar and above the action bar.
                    TextPatternScannerContent(
                        modifier = Modifier.fillMaxSize(),
                        paddingValues = it,
                        actionBarBottomPadding = actionBarBottomPadding,
                        bottomHintSize = bottomHintSize,
                        config = config,
                        cameraHintSize = cameraHintSize,
                        screenModel = viewModel,
                        backgroundColor = backgroundColor,
                        previewMode = isInEditMode,
                        density = density,
                        bitmap = bitmapState,
                    )
                }

                // Check if state is success and display success overlay.
                if (!config.confirmationAlertDialogEnabled && (state is BaseTextPatternViewModel.TextPatternState.Presentation ||
                            state is BaseTextPatternViewModel.TextPatternState.Success)
                ) {
                    // Shown only when the confirmation alert is disabled. For example, a Success
                    // state with confirmationAlertDialogEnabled false shows the overlay, but the
                    // same state with it true does not.
                    ScanCompletionOverlay(config.successOverlay)
                }

                // Display confirmation dialog
                GalleroDialogWrapper(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 56.dp),
                    handler = confirmationDialog
                )

                // Display intro dialog.
                TextPatternIntroductionDialog(
                    showIntroDialog = showIntroductionDialog,
                    config = config.introScreen,
                    onIntroDialogDismiss = viewModel::onIntroDialogDismiss
                )
            } else {
                // Camera permission screen.
                GalleroCameraPermissionView(
                    modifier = modifier,
                    permissionConfig = config.cameraPermission,
                    padding = 0.dp,
                    onClose = { onTextPatternScannerClosed.invoke(Result.OperationCanceledError("Canceled by user")) },
                )
            }
        }
    }
}

/**
 * The text pattern screen's top bar: its close button cancels the screen, and while the
 * configuration shows it, a help button opens the introduction screen.
 */
@Composable
private fun TextPatternTopBar(
    config: TextPatternScannerScreenConfiguration,
    viewModel: BaseTextPatternViewModel,
    onTextPatternScannerClosed: (Result.Failure) -> Unit,
) {
    // Closing from the top bar reports the same "Canceled by user" failure as closing the
    // permission screen.
    GalleroCommonTopBar(
        config = config.topBar,
        goBack = { onTextPatternScannerClosed(Result.OperationCanceledError("Canceled by user")) },
        actions = {
            if (config.topBarOpenIntroScreenButton.visible) {
                // The enabled flag is collected only while the help button is visible, so the view
                // model can turn the button on and off.
                val enabled by viewModel.introDialogButtonEnabled.collectAsState()
                // The click goes to the view model, which decides whether the introduction dialog
                // opens.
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
