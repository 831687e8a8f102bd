/*
 * Renders the document data extractor screen. It collects the view model's step, bitmap,
 * intro-dialog and alert flows as Compose state, and shows either the camera scaffold or a
 * permission view, depending on camera permission. Outside previews, the grant status is pushed
 * into viewModel.permissionEnabled whenever it changes, and a request is launched while the status
 * is Denied(false). A non-null bitmap blurs the scaffold. The success overlay and the dialogs are
 * drawn over it without blur, and closing the permission view reports OperationCanceledError
 * through the callback.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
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
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.documentdata.components.DocumentDataExtractorIntroductionDialog
import io.gallero.sdk.ui_v2.documentdata.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in is required by the accompanist permission API used below.
 * onDocumentDataExtractorClosed is handed to the top bar and is also called from the permission
 * view's close action.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun DocumentDataExtractorViewInternalContent(
    modifier: Modifier,
    viewModel: BaseDocumentDataExtractorViewModel,
    config: DocumentDataExtractorScreenConfiguration,
    enableBackNavigation: Boolean,
    onDocumentDataExtractorClosed: (Result.Failure) -> Unit
) {
    val context = LocalContext.current
    // True under Compose tooling previews. It skips the runtime permission flow and is passed to
    // the camera content as previewMode.
    val isInPreview = LocalInspectionMode.current
    // This value is read here only for the Success check. The camera content gets its own State of
    // the same flow (stepState).
    val documentExtractionState by viewModel.uiSteps.collectAsState()

    // keepScreenOn sits on the outer box, so it covers both the camera branch and the permission
    // branch.
    Box(modifier = modifier.keepScreenOn(config.keepScreenOn)) {
        // While enableBackNavigation is false the handler is disabled, and back presses fall
        // through to any handler below it.
        BackHandler(enableBackNavigation) {
            viewModel.onBackPressed()
        }

        val backgroundColor = config.backgroundColor.colorOrPalette()

        // The top bar counts as transparent if its colour is transparent or if its mode is
        // anything other than SOLID; either condition alone is enough.
        val transparentBackground =
            config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID

        // The camera permission is treated as granted in previews.
        val permissionGranted = if (!isInPreview) {
            // The state is remembered across recompositions, and its status changes after the user
            // answers the system dialog, which recomposes this block.
            val permission = rememberPermissionState(Manifest.permission.CAMERA)

            val permissionCheckerFunc: CoroutineScope.() -> Unit = {
                viewModel.permissionEnabled.value = permission.status.isGranted
            }
            // Keying the effect on the boolean reruns it only when the grant flips. For example,
            // going from false to true after the user allows access writes true into
            // permissionEnabled.
            permission.status.isGranted.apply {
                LaunchedEffect(this) {
                    // permissionCheckerFunc is an extension on CoroutineScope, so the effect's own
                    // scope is passed as its receiver.
                    permissionCheckerFunc(this)
                }
            }

            // Denied(false) is a denial without rationale, which includes the state before the
            // first request. A Denied(true) status triggers no automatic request.
            if (permission.status == PermissionStatus.Denied(false)) {
                if (!LocalInspectionMode.current) {
                    // SideEffect runs after every successful composition while the status stays
                    // Denied(false). This keeps the request launch outside the composition itself.
                    SideEffect {
                        permission.launchPermissionRequest()
                    }
                }
            }
            // This value picks the branch below. The permission view stays on screen until the
            // permission is granted.
            permission.status.isGranted
        } else {
            true
        }

        if (permissionGranted) {
            val bitmap = viewModel.bitmap.collectAsState().value
            // The blur animates toward 20 while a bitmap is present and back toward 0 once it is
            // null. The value is applied as dp of blur on the scaffold.
            val animatedBlur = animateFloatAsState(
                targetValue = if(bitmap != null) 20f else 0f,
                label = "animatedBlur"
            )

            // The sizes the camera content measures: the action bar's distance from the bottom,
            // the bottom hint's minimum height and the top hint's height.
            val actionBarBottomPadding = remember { mutableStateOf(40.dp) }
            val bottomHintSize = remember { mutableStateOf(40.dp) }
            val topHintSize = remember { mutableStateOf(40.dp) }
            // The State objects themselves are passed to the camera content, which reads their
            // values on its own.
            val stepState = viewModel.uiSteps.collectAsState()
            val bitmapState = viewModel.bitmap.collectAsState()

            val density = androidx.compose.ui.platform.LocalDensity.current

            // The blur modifier covers the whole scaffold, including the top and bottom bars. The
            // overlay and dialogs composed after it are not blurred.
            GalleroScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor)
                    .blur(animatedBlur.value.dp),
                topBar = {
                    TopBarSection(
                        config,
                        onDocumentDataExtractorClosed,
                        viewModel,
                    )
                },
                isTopBarTransparent = transparentBackground,
                bottomBar = {
                    DocumentExtractorActionBarSection(config, viewModel)
                },
                floatingActionButtonPosition = FabPosition.Center,
                backgroundColor = backgroundColor,
                content = { paddingValues ->
                    DocumentDataExtractorCameraContent(
                        actionBarBottomPadding = actionBarBottomPadding,
                        bottomHintSize = bottomHintSize,
                        config = config,
                        topHintSize = topHintSize,
                        viewModel = viewModel,
                        backgroundColor = backgroundColor,
                        previewMode = isInPreview,
                        state = stepState,
                        context = context,
                        bitmap = bitmapState,
                        density = density,
                    ).invoke(paddingValues)
                }
            )
            // The overlay is drawn after the scaffold in the same Box, so it stacks on top of it.
            if (documentExtractionState is DocumentExtractionState.Success) {
                ScanCompletionOverlay(completionOverlay = config.successOverlay, isWarning = false)
            }
            // Visibility comes only from the showIntroDialog flow. Dismissal just calls
            // onIntroDialogDismiss.
            val showIntroDialog = viewModel.showIntroDialog.collectAsState()
            DocumentDataExtractorIntroductionDialog(
                showIntroDialog,
                config.introScreen,
                { viewModel.onIntroDialogDismiss() }
            )
            // Renders whatever handler the alertDialog flow currently holds, inset 16dp from the
            // sides and 56dp from the bottom.
            GalleroDialogWrapper(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 56.dp),
                handler = viewModel.alertDialog.collectAsState().value
            )
        } else {
            // Reached only outside previews while the camera permission is not granted. Closing it
            // reports OperationCanceledError to the caller.
            GalleroCameraPermissionView(
                modifier = modifier,
                permissionConfig = config.cameraPermission,
                padding = 0.dp,
                onClose = {
                    onDocumentDataExtractorClosed(Result.OperationCanceledError("Canceled by user"))
                }
            )
        }
    }

}
