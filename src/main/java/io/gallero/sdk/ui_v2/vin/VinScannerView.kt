/*
 * Hosts the VIN scanner screen in Compose. It builds an SDK UI component from the application
 * context, then a VIN camera component that carries the screen configuration and fills a
 * ViewModelInjector. The injector's factory creates the BaseVinViewModel, and two effects pass the
 * model's submit and close streams to the caller's callbacks. Drawing is left to
 * VinScannerViewInternal. Injection runs earlier in the same composition than the view model
 * request, so the factory is set before it is used.
 */
package io.gallero.sdk.ui_v2.vin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.components.DaggerVinCameraComponent
import io.gallero.sdk.ui_v2.di.modules.VinModule
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel
import io.gallero.sdk.ui_v2.vin.screen.VinScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun VinScannerView(
    modifier: Modifier = Modifier,
    configuration: VinScannerScreenConfiguration,
    enabled: Boolean = true,
    onVinScanned: (VinScannerUiResult) -> Unit = {},
    onVinScannerClosed: (Result.Failure) -> Unit = {},
) {
    val context = LocalContext.current

    // remember keeps one component across recompositions. The application context is used so the
    // component does not hold the activity.
    val daggerSDKComponent = remember {
        DaggerSDKUIComponent
            .builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val injector = remember { ViewModelInjector() }
    // Builds the camera component once and fills the injector's view model factory
    remember{
        // remember has no keys, so the configuration is read only on first composition.
        DaggerVinCameraComponent.builder()
            .sDKUIComponent(daggerSDKComponent)
            .vinModule(VinModule(configuration))
            .build()
            .apply { inject(injector) }
    }

    // This depends on the injection block above having run, because injector.factory is only set
    // there.
    val model = injectViewModel(
        injector
    )

    // A Unit key starts collection once, and it is cancelled when the view leaves composition.
    LaunchedEffect(Unit) {
        model.submitAction
            .onEach { result -> onVinScanned(result) }
            .launchIn(this)
    }

    LaunchedEffect(Unit) {
        model.closeAction
            .onEach { error -> onVinScannerClosed(error) }
            .launchIn(this)
    }

    VinScannerViewInternal(modifier, enabled, onVinScannerClosed,model)
}

/**
 * The view model is scoped to the current store owner, and this throws if there is none. Creation
 * extras come from the owner's default factory when it has one, and are empty otherwise.
 */
@Composable
private fun injectViewModel(
    injector: ViewModelInjector,
): BaseVinViewModel = viewModel(
    factory = injector.factory,
    viewModelStoreOwner =  LocalViewModelStoreOwner.current
        ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
    extras = (LocalViewModelStoreOwner.current as? HasDefaultViewModelProviderFactory)?.let {
        provider -> provider.defaultViewModelCreationExtras
    } ?: CreationExtras.Empty
)
