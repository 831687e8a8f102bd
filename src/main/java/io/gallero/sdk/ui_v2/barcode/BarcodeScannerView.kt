/*
 * Shows a barcode scanner screen in Compose and reports its results through callbacks. On first
 * composition it builds a dependency graph from the application context, the given configuration
 * and the ambient native configuration, which fills a ViewModelInjector with a view model factory.
 * That factory then creates the view model matching the configuration's use case. Two one-time
 * effects forward the view model's result and close flows to the caller, and the internal view
 * draws the camera UI.
 */
package io.gallero.sdk.ui_v2.barcode

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.barcode.common.BarcodeScannerViewInternal
import io.gallero.sdk.ui_v2.barcode.common.BaseBarcodeViewModel
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.LocalBarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerBarcodeCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.BarcodeModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * optional: listen to onCloseInterfaceRegistered to get the IForceCloseCallback to close for example if a barcode was scanned by another scanner
 **/
@Composable
fun BarcodeScannerView(
    modifier: Modifier = Modifier.fillMaxSize(),
    configuration: BarcodeScannerScreenConfiguration,
    isActive: Boolean = true,
    onBarcodeScanned: (BarcodeScannerUiResult) -> Unit = {},
    onBarcodeScannerClosed: (Result.Failure) -> Unit = {},
    onCloseInterfaceRegistered: ((IForceCloseCallback) -> Unit) = {},
) {

    val context = LocalContext.current

    // remember has no keys, so this graph and the component below are built only once per
    // composition; later changes to configuration do not rebuild them.
    val sdkUiComp = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val componentProvider: ViewModelInjector = remember {
        ViewModelInjector()
    }

    val barcodeNativeConfiguration = LocalBarcodeNativeConfiguration.current

    // Building the component injects the view model factory into componentProvider
    val component = remember {
        // This must run before injectViewModel below, because it is what sets
        // componentProvider.factory.
        DaggerBarcodeCameraComponent.builder()
            .sDKUIComponent(sdkUiComp)
            .barcodeModule(BarcodeModule(configuration, barcodeNativeConfiguration))
            .build().also {
                it.inject(componentProvider)
            }
    }


    // viewModel() reuses an existing instance from the current ViewModelStoreOwner, so the factory
    // only matters the first time.
    val viewModel: BaseBarcodeViewModel = injectViewModel(configuration, componentProvider)

    // Passing the view model here makes it the IForceCloseCallback a host can use to close the
    // scanner from outside.
    LaunchedEffect(Unit) {
        onCloseInterfaceRegistered(viewModel)
    }

    // With a Unit key this effect starts once; launchIn(this) ties both collections to the effect
    // scope, so they stop when the view leaves composition.
    LaunchedEffect(Unit) {

        viewModel.resultFlow.onEach {
            onBarcodeScanned.invoke(it)
        }.launchIn(this)

        viewModel.closeAction.onEach {
            onBarcodeScannerClosed.invoke(it)
        }.launchIn(this)
    }


    // isActive is passed as enabled, and onBarcodeScannerClosed also receives failures raised
    // inside the view.
    BarcodeScannerViewInternal(
        modifier = modifier,
        enabled = isActive,
        onFailure = onBarcodeScannerClosed,
        viewModel = viewModel,
    )

}

/**
 * The when covers MultipleScanningMode, SingleScanningMode and FindAndPickScanningMode, and each
 * gets its own view model type from the same factory.
 */
@Composable
private fun injectViewModel(
    configuration: BarcodeScannerScreenConfiguration,
    componentProvider: ViewModelInjector
): BaseBarcodeViewModel = when (val configUseCase = configuration.useCase) {
    is MultipleScanningMode -> {
        viewModel<MultipleScanningUseCaseViewModel>(factory = componentProvider.factory)
    }

    is SingleScanningMode -> viewModel<SingleScanningUseCaseViewModel>(factory = componentProvider.factory)
    is FindAndPickScanningMode -> viewModel<FindAndPickUseCaseViewModel>(factory = componentProvider.factory)
}
