/*
 * Shows the document data extractor screen as a composable. It builds a Dagger graph from the
 * application context and the given configuration, injects a ViewModelInjector, and gets the view
 * model through that injector's factory. Two effects forward the view model's submit and close
 * flows to the caller's callbacks, and the internal view draws the screen. The component, graph
 * and injector are remembered without keys, so later changes to configuration or showCloseButton
 * do not rebuild them.
 */
package io.gallero.sdk.ui_v2.documentdata

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentDataCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule
import io.gallero.sdk.ui_v2.documentdata.configuration.LocalDocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel
import io.gallero.sdk.ui_v2.documentdata.screen.DocumentDataExtractorViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun DocumentDataExtractorView(
    modifier: Modifier = Modifier,
    configuration: DocumentDataExtractorScreenConfiguration,
    showCloseButton: Boolean = true,
    onDocumentExtracted: (DocumentDataExtractorUiResult) -> Unit = {},
    onDocumentExtractorClosed: (result: Result.Failure) -> Unit = {},
) {

    val context: Context = LocalContext.current
    // Remembered so that the SDK UI component is built only on the first composition and reused on
    // recomposition.
    val sdkUiComponent = remember {
        DaggerSDKUIComponent.builder()
            .sdkComponent(
                SdkComponentProvider(
                    context.applicationContext,
                ).sdkComponent
            )
            .build()
    }

    val injector = remember { ViewModelInjector() }
    val nativeConfig = LocalDocumentDataExtractorNativeConfiguration.current
    val graph = remember {
        DaggerDocumentDataCameraComponent.builder()
            .sDKUIComponent(sdkUiComponent)
            .documentDataModule(
                DocumentDataModule(
                    // Without the close button, a copy whose top bar has no cancel button.
                    if (showCloseButton) configuration else configuration.clone().apply { topBar.cancelButton.visible = false },
                    nativeConfig,
                )
            )
            .build()
            .also {
                // Injection has to happen here, before injectViewModel reads injector.factory, so
                // it sits in the same remember block that builds the graph.
                it.inject(injector)
            }
    }

    val viewModel = injectViewModel(injector)

    // Side effects for actions
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once; each submission is mapped to a
        // DocumentDataExtractorUiResult and sent to onDocumentExtracted until the effect's scope
        // is cancelled.
        viewModel.submitAction.onEach {
            val uiResult = DocumentDataExtractorUiResult(
                documentExtractionStatus =  it.status,
                document = it.document,
                croppedImage = it.croppedImage
            )
            onDocumentExtracted(uiResult)
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach {
            onDocumentExtractorClosed(it)
        }.launchIn(this)
    }

    // onDocumentExtractorClosed is also passed as onFailure, so the internal view's failures reach
    // the same callback as the close flow.
    DocumentDataExtractorViewInternal(
        modifier = modifier,
        onFailure = onDocumentExtractorClosed,
        model = viewModel
    )
}

@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseDocumentDataExtractorViewModel {
    // viewModel() keeps the instance in the current ViewModelStoreOwner, so the factory is used
    // only when no stored instance exists yet.
    return viewModel<BaseDocumentDataExtractorViewModel>(factory = injector.factory)
}
