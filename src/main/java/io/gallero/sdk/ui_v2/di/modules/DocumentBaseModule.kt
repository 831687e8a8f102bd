/*
 * Builds the document scanner flow's host view model from a scanning-flow configuration and a
 * document native configuration, both fixed at module construction. The two providers return those
 * arguments unchanged. Dagger passes both into provideDocumentScanningBaseViewModel along with a
 * dispatchers provider and the storage, file input/output, document API and repository objects
 * bound elsewhere. The result is placed in the multibound view-model map under
 * DocumentScannerHostViewModel itself.
 */
package io.gallero.sdk.ui_v2.di.modules

import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel

/**
 * The document scanner flow's graph: the flow configuration and the host view model that holds the
 * document while the flow's pages (camera, review, cropping, ...) work on it.
 */
@Module
class DocumentBaseModule(
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration,
) {

    @Provides
    internal fun provideDocumentScanningFlow(): DocumentScanningFlow = configuration

    @Provides
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration = nativeConfiguration

    /**
     * The parameter names are shifted here: flow goes to the view model's configuration, while the
     * parameter named configuration, which is the DocumentNativeConfiguration, goes to
     * nativeConfiguration. The io, background and main dispatchers of one provider fill the three
     * dispatcher arguments, and each call builds a new view model.
     */
    @Provides
    @IntoMap
    @ViewModelKey(DocumentScannerHostViewModel::class)
    fun provideDocumentScanningBaseViewModel(
        flow: DocumentScanningFlow,
        configuration: DocumentNativeConfiguration,
        dispatchersProvider: IDispatchersProvider,
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentApi: DocumentApi,
        documentRepository: DocumentRepository,
    ): ViewModel = DocumentScannerHostViewModel(
        configuration = flow,
        nativeConfiguration = configuration,
        documentStorage = documentStorage,
        pageFileStorage = pageFileStorage,
        fileIOProcessor = fileIOProcessor,
        documentApi = documentApi,
        documentRepository = documentRepository,
        ioDispatcher = dispatchersProvider.io,
        backgroundDispatcher = dispatchersProvider.background,
        mainDispatcher = dispatchersProvider.main,
    )
}
