/*
 * Hosts the document cropping screen by building the dependency graphs it needs and handing them
 * down through composition locals. A base component is built from the SDK component, the cropping
 * configuration and the native configuration. It fills a view model injector and an image fetcher
 * injector. The host view model is taken from the context's store. A dynamic injector then builds
 * a child component for each factory request, sharing that host view model. The caller's callbacks
 * are wrapped so that they also receive the document and page UUIDs from the configuration.
 */
package io.gallero.sdk.ui_v2.document

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroZoomScope
import io.gallero.sdk.ui_v2.common.utils.LocalImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.DaggerViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.LocalViewModelInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerCroppingBaseComponent
import io.gallero.sdk.ui_v2.di.components.DaggerCroppingComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule
import io.gallero.sdk.ui_v2.di.modules.CroppingModule
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.LocalDocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostView
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel

@Composable
fun CroppingView(
    modifier: Modifier = Modifier,
    configuration: CroppingConfiguration,
    onSucceeded: (String, String) -> Unit = { _, _ -> },
    onCroppingClosed: (String, String, Result.Failure) -> Unit = { _, _, _ -> },
) {
    val context = LocalContext.current

    // Built only on the first composition and reused on recompositions, so the SDK graph is not
    // rebuilt each frame.
    val sdkComponent = androidx.compose.runtime.remember {
        DaggerSDKUIComponent
            .builder()
            .sdkComponent(SdkComponentProvider(context.applicationContext).sdkComponent)
            .build()
    }

    val injector = androidx.compose.runtime.remember {
        ViewModelInjector()
    }
    val imageFetcherFactoryInjector = androidx.compose.runtime.remember {
        GalleroImageFetcherFactoryInjector()
    }

    val nativeConfiguration = LocalDocumentNativeConfiguration.current

    // No keys are given, so a later change to configuration or nativeConfiguration does not
    // rebuild this component. The two inject calls must run here, before injector.getFactory() and
    // imageFetcherFactory are read below.
    val component = androidx.compose.runtime.remember {
        DaggerCroppingBaseComponent.builder()
            .sDKUIComponent(sdkComponent)
            .croppingBaseModule(
                CroppingBaseModule(configuration, nativeConfiguration)
            )
            .build()
            .also {
                it.inject(injector)
                it.inject(imageFetcherFactoryInjector)
            }
    }

    // The hosting context itself serves as the view model store owner
    val viewModel = viewModel<CroppingHostViewModel>(
        viewModelStoreOwner = LocalContext.current as ViewModelStoreOwner,
        factory = injector.getFactory()
    )

    val dynamicInjector = androidx.compose.runtime.remember {
        object : DaggerViewModelInjector() {
            /**
             * Each call builds a new component and injector from the given arguments. Every screen
             * factory therefore gets its own graph while sharing sdkComponent, the host view model
             * and both configurations.
             */
            override fun getFactory(arguments: Bundle): ViewModelProvider.Factory {
                val injector = ViewModelInjector()
                DaggerCroppingComponent
                    .builder()
                    .sDKUIComponent(sdkComponent)
                    .croppingModule(
                        CroppingModule(
                            arguments,
                            viewModel,
                            configuration,
                            nativeConfiguration
                        )
                    )
                    .build()
                    .inject(injector)

                return injector.getFactory()
            }

        }
    }

    // Descendants read the image fetcher factory, a new zoom scope and the dynamic injector from
    // these locals instead of taking them as parameters.
    CompositionLocalProvider(
        LocalImageFetcherFactory provides imageFetcherFactoryInjector.imageFetcherFactory,
        LocalGalleroZoomElementScope provides GalleroZoomScope(),
        LocalViewModelInjector provides dynamicInjector
    ) {
        // Keyed on the callback and configuration, so the lambda is rebuilt only when either
        // changes. A failure is passed on as onCroppingClosed(documentUuid, pageUuid, failure).
        val failureCallback = remember(onCroppingClosed, configuration) {
            { failure: Result.Failure ->
                onCroppingClosed(configuration.documentUuid, configuration.pageUuid, failure)
            }
        }
        // Same keying as above. Success reports only the two UUIDs from the current configuration.
        val succeededCallback = remember(onSucceeded, configuration) {
            { onSucceeded(configuration.documentUuid, configuration.pageUuid) }
        }

        CroppingHostView(
            modifier = modifier, onCroppingClosed = failureCallback, onSucceeded = succeededCallback,
            hostViewModel = viewModel
        )
    }
}
