/*
 * Builds the dependency graph for a document scanning flow and renders its host screen inside
 * Compose. An application-level SDK component feeds a base component, which fills the host view
 * model factory and the image fetcher factory. A second, per-request camera component is built
 * each time a child screen asks the supplied DaggerViewModelInjector for a factory. The host view
 * model is shared with those child components and handed to the caller as a close callback, and
 * the factories are exposed to descendants through composition locals.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.activity.IForceCloseCallback
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomScope
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostView
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import androidx.compose.runtime.Composable

/**
 * Entry point: submitted results go to onDocumentSubmitted, closures to onDocumentScannerClosed,
 * and onCloseInterfaceRegistered receives the host view model for forcing a close.
 */
@Composable
fun DocumentScannerView(
    modifier: Modifier = Modifier,
    configuration: DocumentScanningFlow,
    onDocumentSubmitted: (String) -> Unit = {},
    onDocumentScannerClosed: (Result.Failure) -> Unit = {},
    onCloseInterfaceRegistered: (IForceCloseCallback) -> Unit = {},
) {
    val context = LocalContext.current
    // Kept across recompositions. A later configuration argument does not rebuild this or the
    // other remembered graphs.
    val sdkComponent = remember {
        DaggerSDKUIComponent
            .builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }
    val injector = remember { ViewModelInjector() }
    val imageFetcherInjector = remember { GalleroImageFetcherFactoryInjector() }
    val nativeConfiguration = LocalDocumentNativeConfiguration.current

    // Built once to populate the view model and image fetcher injectors
    remember {
        DaggerDocumentBaseComponent
            .builder()
            .sDKUIComponent(sdkComponent)
            .documentBaseModule(DocumentBaseModule(configuration, nativeConfiguration))
            .build().apply {
                this.inject(injector)
                this.inject(imageFetcherInjector)
            }
    }
    // Scoped to the nearest ViewModelStoreOwner, so the same instance survives recomposition.
    val baseViewModel: DocumentScannerHostViewModel = viewModel(factory = injector.factory)

    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        onCloseInterfaceRegistered(baseViewModel)
    }

    val daggerViewModelInjector = remember {
        object : DaggerViewModelInjector() {
            override fun getFactory(arguments: Bundle): ViewModelProvider.Factory {
                // A new injector and component per call give each child screen its own arguments
                // Bundle while sharing baseViewModel.
                val injector = ViewModelInjector()
                DaggerDocumentCameraComponent
                    .builder()
                    .sDKUIComponent(sdkComponent)
                    .documentModule(
                        DocumentModule(
                            arguments = arguments,
                            baseViewModel = baseViewModel,
                            configuration = configuration,
                            nativeConfiguration = nativeConfiguration
                        )
                    )
                    .build()
                    .inject(injector)
                return injector.factory
            }
        }
    }

    CompositionLocalProvider(
        LocalImageFetcherFactory provides imageFetcherInjector.imageFetcherFactory,
        LocalGalleroZoomElementScope provides GalleroZoomScope(),
        LocalViewModelInjector provides daggerViewModelInjector
    ) {
        DocumentScannerHostView(
            modifier = modifier,
            onDocumentScannerClosed = onDocumentScannerClosed,
            onDocumentSubmitted = onDocumentSubmitted,
            hostViewModelProvider = { baseViewModel }
        )
    }
}
