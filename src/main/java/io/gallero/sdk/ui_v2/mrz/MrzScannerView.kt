/*
 * Shows the MRZ camera scanner as a composable: it builds a Dagger component chain once, has it
 * fill a ViewModelInjector, then gets the scanner view model through that injector's factory. Two
 * effects pass the view model's submit and close flows to the caller's callbacks while
 * MrzScannerViewInternal draws the screen.
 */
package io.gallero.sdk.ui_v2.mrz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerMrzCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.MrzModule
import io.gallero.sdk.ui_v2.mrz.configuration.LocalMrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.ui_v2.mrz.screen.MrzScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun MrzScannerView(
    modifier: Modifier = Modifier,
    configuration: MrzScannerScreenConfiguration,
    isTorchEnabled: Boolean = true,
    onMrzScanned: (MrzScannerUiResult) -> Unit = {},
    onMrzScannerClosed: (Result.Failure) -> Unit = {},
) {

    val context = LocalContext.current
    val sdkMRZUiComponent = remember {
        DaggerSDKUIComponent
            .builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val injector = remember { ViewModelInjector() }
    val mrzConfiguration = LocalMrzNativeConfiguration.current

    // The remember has no keys, so both configurations are read only on first composition and
    // later changes are ignored.
    val mrzComponent = remember {
        DaggerMrzCameraComponent.builder()
            .sDKUIComponent(sdkMRZUiComponent)
            .mrzModule(MrzModule(configuration, mrzConfiguration))
            .build()
            .also {
                // This must run before injectViewModel below, which reads the injector's factory.
                it.inject(injector)
            }
    }

    val viewModel = injectViewModel(injector)

    // Keyed on Unit, each collector starts once and is cancelled when the composable leaves; the
    // callback captured at launch stays in use even if the caller passes a new lambda.
    LaunchedEffect(Unit) {
        viewModel.submitAction.onEach {
            onMrzScanned.invoke(
                MrzScannerUiResult(
                    rawMrz = it.rawMRZ,
                    document = it.document,
                )
            )
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach {
            onMrzScannerClosed.invoke(it)
        }.launchIn(this)
    }

    // Errors from the inner view go to the same close callback as closeAction.
    MrzScannerViewInternal(
        modifier = modifier,
        enabled = isTorchEnabled,
        onError = onMrzScannerClosed,
        model = viewModel,
    )
}

// Obtains the view model from the current ViewModelStoreOwner using the injected factory
@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseMrzViewModel {
    // An instance already stored in the owner is returned as is, so the factory only matters on
    // first creation.
    return viewModel<BaseMrzViewModel>(factory = injector.factory)
}
