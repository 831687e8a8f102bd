/*
 * Renders the credit card scanner screen from the view model's state flows. It keeps the screen
 * awake if configured and sends back presses to the view model. It shows a camera permission view
 * until camera access is granted, then a blurred-on-capture scaffold with top bar, action bar and
 * measured camera content. The view model's permissionEnabled flag follows the permission status,
 * a Success state adds a completion overlay, and closing without permission reports a canceled
 * failure through the callback.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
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
import io.gallero.sdk.ui_v2.common.components.GalleroScaffold
import io.gallero.sdk.ui_v2.common.utils.keepScreenOn
import io.gallero.sdk.ui_v2.creditcard.components.CreditCardIntroductionDialog
import io.gallero.sdk.ui_v2.creditcard.components.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

/**
 * Holds the screen's inputs; Content reads them during composition, so it must be called from a
 * composable.
 */
@Suppress("FunctionNaming")
@OptIn(ExperimentalPermissionsApi::class)
internal data class CreditCardScannerViewInternalContent(
  private val viewModel: BaseCreditCardViewModel,
  private val modifier: Modifier,
  private val config: CreditCardScannerScreenConfiguration,
  private val enableBackNavigation: Boolean,
  private val onCreditCardScannerClosed: (value: Result.Failure) -> Unit,
) {

  @Composable
  fun Content() {
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // This state decides only which completion overlay is drawn below; the camera content gets its
    // own collection of the same flow.
    val state by viewModel.uiSteps.collectAsState()

    Box(
      modifier = modifier.keepScreenOn(config.keepScreenOn),
      contentAlignment = Alignment.TopStart
    ) {
      rememberCoroutineScope()

      // With enableBackNavigation false this handler is disabled, so back presses go to whatever
      // other handler or default behaviour is in place.
      BackHandler(enabled = enableBackNavigation) {
        viewModel.onBackPressed()
      }

      val backgroundColor: Color = config.backgroundColor.colorOrPalette()
      // Any mode other than SOLID counts as transparent, so a bar with an opaque color but a
      // non-SOLID mode is still laid out as transparent.
      val transparentTopBar: Boolean =
        config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID


      // In inspection mode the permission API is skipped and access is taken as granted, so
      // previews render the camera content.
      val hasCameraPermission: Boolean = if (!inspectionMode) {
        val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
        fun checkCameraPermission() {
          viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
        }
        // Keyed on the granted flag, so the view model's flag is written on first composition and
        // again each time the grant changes.
        LaunchedEffect(key1 = cameraPermissionState.status.isGranted) {
          checkCameraPermission()
        }
        // The request is launched only for a denial whose shouldShowRationale is false; a denial
        // with rationale true falls through to the permission view without a new request.
        if (cameraPermissionState.status == PermissionStatus.Denied(false)) {
          if (!LocalInspectionMode.current) {
            SideEffect {
              cameraPermissionState.launchPermissionRequest()
            }
          }
        }
        cameraPermissionState.status.isGranted
      } else {
        true
      }

      if (hasCameraPermission) {
        val bitmap = viewModel.bitmap.collectAsState()
        // The blur animates toward 20 while a bitmap is held and back to 0 once it is null, and is
        // applied in dp to the whole scaffold.
        val blurRadius by animateFloatAsState(
          targetValue = if (bitmap.value != null) {
            20f
          } else {
            0f
          },
          label = "animatedBlur"
        )

        // The sizes the camera content measures: the action bar's distance from the bottom, the
        // bottom hint's minimum height and the top hint's height.
        val actionBarBottomPadding = remember { mutableStateOf(40.dp) }
        val bottomHintSize = remember { mutableStateOf(40.dp) }
        val cameraHintSize = remember { mutableStateOf(40.dp) }
        // Starts from null, so the camera content must handle having no step yet.
        val stepState = viewModel.uiSteps.collectAsState(null)
        val density = LocalDensity.current

        // Each slot builds a new content object on every recomposition and invokes it at once.
        GalleroScaffold(
          modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .blur(
              radius = blurRadius.dp
            ),
          topBar = { CreditCardTopBarContent(config, onCreditCardScannerClosed, viewModel)() },
          isTopBarTransparent = transparentTopBar,
          bottomBar = { CreditCardActionBarContent(config, viewModel)() },
          floatingActionButtonPosition = FabPosition.Center,
          backgroundColor = backgroundColor,
          content = { paddingValues -> BoxWithConstraintsContent(
            actionBarBottomPadding = actionBarBottomPadding,
            bottomHintSize = bottomHintSize,
            config = config,
            cameraHintSize = cameraHintSize,
            viewModel = viewModel,
            backgroundColor = backgroundColor,
            previewMode = inspectionMode,
            state = stepState,
            context = context,
            bitmap = bitmap,
            density = density,
          )(paddingValues) },
        )

        // Drawn after the scaffold inside the Box, so the overlay sits on top of it; showWarning
        // true picks the incomplete-data overlay with a warning mark, otherwise the success
        // overlay.
        when (val value = state) {
          is BaseCreditCardViewModel.CreditCardScanningState.Success -> {
            if (value.showWarning) {
              ScanCompletionOverlay(
                completionOverlay = config.incompleteDataOverlay,
                useWarningMark = true,
              )
            } else {
              ScanCompletionOverlay(
                completionOverlay = config.successOverlay,
                useWarningMark = false,
              )
            }
          }
          else -> Unit
        }
        val showIntroDialog = viewModel.showIntroDialog.collectAsState()
        // The dialog receives the State itself, and dismissal goes back to the view model.
        CreditCardIntroductionDialog(
          showIntroDialog = showIntroDialog,
          config = config.introScreen,
          onIntroDialogDismiss = viewModel::onIntroDialogDismiss
        )
      } else {
        // This takes the same modifier as the outer Box, and closing reports
        // OperationCanceledError instead of a scan result.
        GalleroCameraPermissionView(
          modifier = modifier,
          permissionConfig = config.cameraPermission,
          padding = 0.dp,
          onClose = {
            onCreditCardScannerClosed(
              Result.OperationCanceledError(message = "Canceled by user")
            )
          }
        )
      }
    }
  }
}
