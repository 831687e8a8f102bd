/*
 * Hosts the check scanner as a composable. It builds a Dagger graph on first composition, injects
 * the view model factory into a ViewModelInjector, and gets the scanner view model from the
 * current ViewModelStoreOwner. The two model flows are forwarded to the caller's callbacks.
 * Injection has to run before injectViewModel reads the factory, which is why the remember blocks
 * come first.
 */
package io.gallero.sdk.ui_v2.check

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
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk.ui_v2.check.configuration.LocalCheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel
import io.gallero.sdk.ui_v2.check.screen.CheckScannerViewInternal
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerCheckCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CheckModule

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Check Scanner View
 *
 * @param modifier modifier applied to the scanner view
 * @param configuration screen configuration of the scanner
 * @param enableOnBoardingScreen whether the onboarding screen is enabled
 * @param onCheckScanned callback when a check is scanned
 * @param onCheckScannerClosed callback when the scanner is closed
 */
@Composable
fun CheckScannerView(
    modifier: Modifier = Modifier,
    configuration: CheckScannerScreenConfiguration,
    enableOnBoardingScreen: Boolean = true,
    onCheckScanned: (CheckScannerUiResult) -> Unit = {},
    onCheckScannerClosed: (Result.Failure) -> Unit = {}
) {
    val context = LocalContext.current

    // Kept across recompositions so the UI component is built only once. It is built from the
    // application context rather than the composable's own context.
    val sdkUIComponent = remember {
        val sdkComponent = SdkComponentProvider(context.applicationContext).sdkComponent
        DaggerSDKUIComponent.builder().sdkComponent(sdkComponent).build()
    }

    // The same injector instance must receive the injection and later supply the factory, so it is
    // remembered.
    val injector = remember { ViewModelInjector() }

    val nativeConfiguration = LocalCheckNativeConfiguration.current

    // Builds the camera component once and injects the view model factory into the injector
    remember {
        // Built without remember keys, so only the configuration and native configuration from the
        // first composition reach the module.
        val checkModule = CheckModule(configuration, nativeConfiguration)

        DaggerCheckCameraComponent.builder()
            .sDKUIComponent(sdkUIComponent)
            .checkModule(checkModule)
            .build()
            .also { it.inject(injector) }
    }

    // Runs after the remember block above, because getFactory depends on that injection having
    // happened.
    val model = injectViewModel(injector = injector)

    // The Unit key starts the collection once, and it is cancelled when the view leaves
    // composition. Each submitted item is mapped to a CheckScannerUiResult from its status,
    // cropped image and check.
    LaunchedEffect(Unit) {
        model.submitAction.onEach {
            onCheckScanned(
                CheckScannerUiResult(
                    it.status,
                    it.croppedImage,
                    it.check,
                )
            )
        }.launchIn(this)
    }

    // This is a separate effect so close events are collected independently of submissions.
    LaunchedEffect(Unit) {
        model.closeAction.onEach {
            onCheckScannerClosed.invoke(it)
        }.launchIn(this)
    }

    // The close callback is also passed down, so the internal view can report closing on its own.
    CheckScannerViewInternal(
        modifier,
        enableOnBoardingScreen,
        onCheckScannerClosed,
        model
    )
}

@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseCheckScannerViewModel {
    val factory = injector.getFactory()
    // Fails fast with an IllegalStateException when no owner is provided, instead of creating an
    // unscoped model.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Uses the owner's default extras when it has them, and otherwise falls back to empty extras.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // An existing model of this type in the owner's store is returned as is, so the factory is
    // only used the first time.
    return viewModel<BaseCheckScannerViewModel>(
        factory = factory,
        viewModelStoreOwner = viewModelStoreOwner,
        extras = extras
    )
}
