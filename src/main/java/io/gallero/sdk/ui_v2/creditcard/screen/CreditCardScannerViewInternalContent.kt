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
 * Holds the screen's inputs and renders the credit card scanner through Content. Cancelling from
 * the permission view reports through onCreditCardScannerClosed.
 */
@Suppress("FunctionNaming")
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
    val state by viewModel.uiSteps.collectAsState()

    Box(
      modifier = modifier.keepScreenOn(config.keepScreenOn),
      contentAlignment = Alignment.TopStart
    ) {
      rememberCoroutineScope()

      // System back is intercepted only when enableBackNavigation is set. The top bar close button
      // calls onBackPressed either way.
      BackHandler(enabled = enableBackNavigation) {
        viewModel.onBackPressed()
      }

      val backgroundColor: Color = config.backgroundColor.colorOrPalette()
      // A top bar counts as transparent if its color is transparent or its mode is anything other
      // than SOLID.
      val transparentTopBar: Boolean =
        config.topBar.backgroundColor.isTransparent() || config.topBar.mode != TopBarMode.SOLID

      // Tied to transparentTopBar so the scaffold drops system bottom padding in exactly the cases
      // where the content adds fabHeight to its own bottom padding.
      val ignoreNavigationBar = transparentTopBar

      // In inspection mode the permission state is never created and the camera branch always
      // renders.
      val hasCameraPermission: Boolean = if (!inspectionMode) {
        val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
        fun checkCameraPermission() {
          viewModel.permissionEnabled.value = cameraPermissionState.status.isGranted
        }
        // Keyed on the grant flag, so viewModel.permissionEnabled is re-synced each time the grant
        // flips, not on every recomposition.
        LaunchedEffect(key1 = cameraPermissionState.status.isGranted) {
          checkCameraPermission()
        }
        // The request is launched only while the status is Denied with shouldShowRationale false.
        // SideEffect re-runs after every recomposition in that state, so the request can be
        // relaunched.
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
        // The camera area blurs to 20 while a captured bitmap is held and animates back to 0 once
        // it is cleared. The same condition shows the shutter as loading.
        val blurRadius by animateFloatAsState(
          targetValue = if (bitmap.value != null) {
            20f
          } else {
            0f
          },
          label = "animatedBlur"
        )

        // These start at 40.dp and are only read here, so those values feed the content padding
        // below.
        val topAppBarHeightState = remember {
          mutableStateOf(40.dp)
        }
        val fabHeightState = remember {
          mutableStateOf(40.dp)
        }
        val fabPositionOffset = remember {
          mutableStateOf(0.dp)
        }
        val density = LocalDensity.current
        val fabPadding = fabPositionOffset.value

        GalleroScaffold(
          modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .blur(
              radius = blurRadius.dp
            ),
          topBar = {
            val title = config.topBar.title.text
            ObjectCountTopBar(
              modifier = Modifier,
              configuration = config.topBar,
              title = title,
              transparent = transparentTopBar,
              onCloseButtonPressed = {
                viewModel.onBackPressed()
              },
              onHelpButtonPressed = viewModel::toggleIntroductionDialog,
            )
          },
          ignoreSystemBottomBarPadding = ignoreNavigationBar,
          floatingActionButton = {
            val torchEnabled = viewModel.torchEnabled.collectAsState()
            CameraFlashToggle(
              isEnabled = torchEnabled,
              isVisible = viewModel.flashButtonVisible.value,
              onToggleFlash = viewModel::toggleFlash,
              flashConfig = config.flash,
            )
          },
          floatingActionButtonPosition = FabPosition.Center,
          fabOffset = 0.dp,
          fabPadding = fabPadding,
          bottomNavigationPadding = 0.dp,
          containerColor = backgroundColor,
          content = { paddingValues ->
            val statusBarInset = paddingValues.calculateTopPadding()
            val navigationBarsInset = paddingValues.calculateBottomPadding()
            val topAppBarHeight = topAppBarHeightState.value
            val fabHeight = fabHeightState.value
            val horizontalInset = 0.dp

            val innerPaddingValues = PaddingValues(
              top = horizontalInset + statusBarInset + topAppBarHeight,
              bottom = if (transparentTopBar) {
                // With a transparent top bar the scaffold skips system bottom padding, so the
                // content reserves navigation bar plus FAB height. For example, 48.dp + 40.dp
                // gives 88.dp.
                navigationBarsInset + fabHeight
              } else {
                navigationBarsInset
              }
            )

            Column(
              modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .padding(innerPaddingValues),
            ) {
              // Only the Published state carries a camera view model. Every other state shows the
              // loader instead of the camera.
              val cameraViewModel: CameraViewModel? = when (val value = state) {
                is BaseCreditCardViewModel.CreditCardScanningState.Initial -> null
                is BaseCreditCardViewModel.CreditCardScanningState.Published -> {
                  value.cameraViewModel
                }
                is BaseCreditCardViewModel.CreditCardScanningState.Failure -> null
                is BaseCreditCardViewModel.CreditCardScanningState.Success -> null
              }
              if (cameraViewModel != null) {
                val creditCard by viewModel.creditCard.collectAsState()
                val ocr by cameraViewModel.ocrModeEnabled.collectAsState()
                GalleroCameraViewWithCroppingIndicators(
                  modifier = Modifier.weight(1f),
                  creditCard = creditCard,
                  ocrModeListener = cameraViewModel::updateOcrMode,
                  ocrEnabled = ocr,
                  viewModel = cameraViewModel,
                  cropOverlayConfiguration = config.overlay,
                )
              } else {
                DefaultContentLoader(
                  backgroundColor = backgroundColor,
                  onBackPressed = viewModel::onBackPressed,
                  ignoreNavigationBar = ignoreNavigationBar,
                )
              }

              val shouldCaptureBitmap = viewModel.shouldCaptureBitmap.collectAsState()
              // Pressing the shutter fires both feedback kinds before capturing. The button is
              // disabled while shouldCaptureBitmap is true, so a second capture can't be requested
              // until the first is handled.
              ShutterButton(
                modifier = Modifier
                  .padding(horizontal = 40.dp, vertical = 20.dp),
                isEnabled = true,
                isLoading = bitmap.value != null,
                containerColor = config.shutterButton.containerColor.colorOrPalette(),
                contentColor = config.shutterButton.containerColor.asContrastColor(),
                accentColor = config.shutterButton.accentColor.colorOrPalette(),
                onClicked = {
                  FeedbackProvider.shutterFeedback(config.shutterButton.feedback, context)
                  FeedbackProvider.autoSnappingFeedback(config.shutterButton.feedback, context)
                  viewModel.captureImage()
                },
                isShutterEnabled = !shouldCaptureBitmap.value
              )
            }
          }
        )

        // A successful scan shows one overlay. The incomplete data overlay is chosen when
        // showWarning is set, otherwise the success overlay.
        when (val value = state) {
          is BaseCreditCardViewModel.CreditCardScanningState.Success -> {
            if (value.showWarning) {
              ScanCompletionOverlay(
                overlayConfiguration = config.incompleteDataOverlay,
                showWarning = true,
              )
            } else {
              ScanCompletionOverlay(
                overlayConfiguration = config.successOverlay,
                showWarning = false,
              )
            }
          }
          else -> Unit
        }
        val showIntroDialog = viewModel.showIntroDialog.collectAsState()
        CreditCardIntroductionDialog(
          showIntroDialog = showIntroDialog,
          introScreenConfig = config.introScreen,
          onDismiss = viewModel::onIntroDialogDismiss
        )
      } else {
        GalleroCameraPermissionView(
          modifier = modifier,
          configuration = config.cameraPermission,
          bottomPadding = 0.dp,
          onCanceled = {
            onCreditCardScannerClosed(
              Result.OperationCanceledError(message = "Canceled by user")
            )
          }
        )
      }
    }
  }
}
