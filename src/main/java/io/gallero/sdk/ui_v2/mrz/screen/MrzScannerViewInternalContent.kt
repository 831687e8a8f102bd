/*
 * Builds the MRZ scanner screen: a Box that keeps the screen on if the view model's configuration
 * asks for it, and hands system back presses to the view model. The camera permission decides what
 * fills the Box, and its granted flag is copied into viewModel.permissionEnabled. With permission,
 * a GalleroScaffold gets its top bar, bottom bar and content from lambda builders, and blurs while
 * the view model holds a bitmap. A completion overlay and the introduction dialog are stacked on
 * top, driven by view model state flows. Without permission, a permission view is shown instead,
 * and closing it reports an OperationCanceledError through onMrzScannerClosed.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.FabPosition
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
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
import io.gallero.sdk.ui_v2.common.components.GalleroCommonTopBar
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.mrz.R
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.mrz.components.MrzIntroductionDialog
import io.gallero.sdk.ui_v2.mrz.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun MrzScannerViewInternalContent(
    modifier: Modifier = Modifier,
    viewModel: BaseMrzViewModel,
    enableBackNavigation: Boolean,
    config: MrzScannerScreenConfiguration,
    onMrzScannerClosed: (Result.Failure) -> Unit,
) {
    val context = LocalContext.current
    // True inside previews and other inspection tools. The permission API is then skipped entirely
    // and the camera is treated as granted, so the scanner layout can still render.
    val noView = LocalInspectionMode.current

    Box(
        modifier = modifier
            .keepScreenOn(viewModel.configuration.keepScreenOn),
        contentAlignment = Alignment.TopStart
    ) {
        // Back presses are intercepted only while enableBackNavigation is true; otherwise this
        // handler is disabled and the press passes to any other handler or to the default
        // behaviour.
        BackHandler(enableBackNavigation) {
            viewModel.onBackPressed()
        }

        val backgroundColor = config.backgroundColor.colorOrPalette()
        // The bar counts as transparent if its colour is transparent or its mode is anything other
        // than SOLID, so a non-solid mode with an opaque colour is still passed as transparent.
        val isTopBarTransparent =
            config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID

        // The camera permission is only checked outside of inspection mode
        val permissionGranted = if (!noView) {
            val permissionState = rememberPermissionState(Manifest.permission.CAMERA)

            // Keyed on the granted flag, so the view model is updated on first composition and
            // again each time the user grants or revokes the permission.
            LaunchedEffect(permissionState.status.isGranted) {
                viewModel.permissionEnabled.value = permissionState.status.isGranted
            }

            // Denied(false) is a denial with no rationale to show, as before the user was ever
            // asked. The request is launched from SideEffect so it runs after a successful
            // composition instead of during it.
            if (permissionState.status == PermissionStatus.Denied(false) && !LocalInspectionMode.current) {
                SideEffect { permissionState.launchPermissionRequest() }
            }

            // Reading the status here makes this screen recompose when the user answers the system
            // dialog, switching between the scanner and the permission view.
            permissionState.status.isGranted
        } else {
            true
        }

        if (permissionGranted) {

            val bitmapState = viewModel.bitmap.collectAsState()
            val bitmap by bitmapState
            // Eases between 0 and 10 dp: a null bitmap gives no blur, any non-null bitmap blurs by
            // 10 dp.
            val animatedBlurDp by animateFloatAsState(
                targetValue = if (bitmap == null) 0f else 10f,
                label = "animatedBlur"
            )

            // Passed down as MutableState rather than plain Dp values, so a value stored into them
            // is read back on the next recomposition; 40.dp is only the starting value.
            val footerHeightDp = remember { mutableStateOf(40.dp) }
            val topBarHeightDp = remember { mutableStateOf(40.dp) }
            val density = LocalDensity.current

            // This state is handed to scannerContent as topBarHeightDp. The separate topBarHeightDp
            // above becomes the viewfinder's Y offset instead.
            val headerHeightDp = remember { mutableStateOf(0.dp) }
            // The blur modifier covers the whole scaffold, bars included. The overlay and dialog
            // below come later in the Box, so they draw on top and stay sharp.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .blur(animatedBlurDp.dp),
                backgroundColor = backgroundColor,
                topBar = scannerTopBar(
                    config, onMrzScannerClosed, viewModel,
                ),
                isTopBarTransparent = isTopBarTransparent,
                bottomBar = scannerBottomBar(config, viewModel),
                floatingActionButtonPosition = FabPosition.Center,
                content = scannerContent(
                    topBarHeightDp = headerHeightDp,
                    footerHeightDp = footerHeightDp,
                    config = config,
                    viewfinderYOffset = topBarHeightDp,
                    viewModel = viewModel,
                    backgroundColor = backgroundColor,
                    noView = noView,
                    context = context,
                    bitmapState = bitmapState,
                    density = density
                )
            )

            val steps by viewModel.uiSteps.collectAsState()
            // The overlay is shown only for the Presentation and Success states; every other step
            // shows nothing here.
            if (steps is BaseMrzViewModel.MrzState.Presentation || steps is BaseMrzViewModel.MrzState.Success) {
                ScanCompletionOverlay(config.successOverlay)
            }

            // Introduction Dialog
            val showIntroDialog = viewModel.showIntroDialog.collectAsState()
            // Receives the State object rather than its value, so the dialog reads visibility
            // itself; dismissing it calls onIntroDialogDismiss on the view model.
            MrzIntroductionDialog(
                showIntroDialog = showIntroDialog,
                config = config.introScreen,
                onIntroDialogDismiss = viewModel::onIntroDialogDismiss
            )
        } else {
            // Reuses the caller's modifier with no padding. Closing reports the same "Canceled by
            // user" cancellation as the top bar's close button.
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = config.cameraPermission,
                padding = 0.dp,
                onClose = {
                    onMrzScannerClosed(Result.OperationCanceledError("Canceled by user"))
                }
            )
        }
    }
}

/**
 * The top bar of the MRZ screen: its close button cancels the screen, and while the configuration
 * shows it, a help button opens the introduction screen.
 */
private fun scannerTopBar(
    config: MrzScannerScreenConfiguration,
    onMrzScannerClosed: (Result.Failure) -> Unit,
    viewModel: BaseMrzViewModel,
): @Composable () -> Unit = {
    GalleroCommonTopBar(
        config = config.topBar,
        goBack = { onMrzScannerClosed(Result.OperationCanceledError("Canceled by user")) },
        actions = {
            if (config.topBarOpenIntroScreenButton.visible) {
                // Collected only while the help button is visible, so the view model can disable
                // the button without hiding it.
                val enabled by viewModel.introDialogButtonEnabled.collectAsState()
                IconButton(onClick = viewModel::onIntroClicked, enabled = enabled) {
                    // The icon's tint and accessibility text come from the configuration; the
                    // image is a fixed drawable.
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

/**
 * The bottom bar of the MRZ screen: the camera action bar (flash, zoom, camera switch) above the
 * bottom safe area.
 */
private fun scannerBottomBar(
    config: MrzScannerScreenConfiguration,
    viewModel: BaseMrzViewModel,
): @Composable () -> Unit = {
    MrzActionBar(
        modifier = Modifier
            .fillMaxWidth()
            .safeContentArea(top = false, start = false, end = false),
        configuration = config,
        model = viewModel,
    )
}
