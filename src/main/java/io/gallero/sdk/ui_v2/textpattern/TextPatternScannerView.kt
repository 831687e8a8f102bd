/*
 * Shows a text-pattern scanner screen in Compose and wires its view model to the caller's
 * callbacks. An SDK UI graph is built from the application context, and a per-screen component
 * built with the given configuration fills an injector with a view model factory. The view model
 * is then fetched from the current ViewModelStoreOwner. Two effects forward its submit and close
 * flows to the callbacks, while the internal view renders the screen.
 */
package io.gallero.sdk.ui_v2.textpattern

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
import io.gallero.sdk.ui_v2.di.components.DaggerTextPatternCameraComponent
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerUiResult
import io.gallero.sdk.ui_v2.textpattern.screen.BaseTextPatternViewModel
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternScannerViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun TextPatternScannerView(
    modifier: Modifier = Modifier,
    configuration: TextPatternScannerScreenConfiguration,
    isActive: Boolean = true,
    onTextPatternScanned: (TextPatternScannerUiResult) -> Unit = {},
    onTextPatternScannerClosed: (Result.Failure) -> Unit = {}
) {
    val context = LocalContext.current
    val sdk = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val injector = remember { ViewModelInjector() }

    // Built once; injecting provides the view model factory to the injector.
    val component = remember {
        DaggerTextPatternCameraComponent.builder()
            .sDKUIComponent(sdk)
            .textPatternModule(TextPatternModule(configuration))
            .build()
            .apply { inject(injector) }
    }

    // This must run after the component block, because injection is what sets the factory that
    // injectViewModel reads.
    val viewModel = injectViewModel(injector = injector)

    // Keyed on Unit, so collection starts once when the view enters composition and is cancelled
    // when it leaves, since launchIn uses the effect's scope.
    LaunchedEffect(Unit) {
        viewModel.submitAction.onEach {
            // Copies the emitted scan's text, word and symbol boxes and confidence into the public
            // result type.
            onTextPatternScanned(TextPatternScannerUiResult(it.rawText, it.wordBoxes, it.symbolBoxes, it.confidence))
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach {
            onTextPatternScannerClosed(it)
        }.launchIn(this)
    }

    // The same close callback also receives failures reported by the internal view.
    TextPatternScannerViewInternal(
        modifier = modifier,
        singleMode = isActive,
        onFailure = onTextPatternScannerClosed,
        viewModel = viewModel
    )
}

@Composable
private fun injectViewModel(
    injector: ViewModelInjector
): BaseTextPatternViewModel {
    val factory = injector.factory
    // Throws IllegalStateException when no owner is in composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Owners such as activities supply default creation extras; any other owner falls back to
    // empty extras.
    val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
        viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }

    // Returns the owner's existing instance if there is one; the factory is used only on first
    // creation.
    return viewModel<BaseTextPatternViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory,
        extras = extras
    )
}
