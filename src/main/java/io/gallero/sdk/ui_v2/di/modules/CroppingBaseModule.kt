/*
 * Builds the stand-alone cropping screen's host view model from a cropping configuration, and also
 * holds and provides a document native configuration. The configuration providers return the
 * constructor arguments unchanged. Dagger feeds the cropping configuration into
 * provideCroppingBaseViewModel along with storage, file input/output, document API and repository
 * objects and a dispatchers provider, all bound elsewhere. The view model is stored in the
 * multibound map under CroppingHostViewModel itself, not under a separate base class.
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
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel

/**
 * The stand-alone cropping screen's graph: its configurations and the host view model that loads
 * the page to crop.
 */
@Module
class CroppingBaseModule(
    private val configuration: CroppingConfiguration,
    private val nativeConfiguration: DocumentNativeConfiguration,
) {

    @Provides
    internal fun provideCroppingConfiguration(): CroppingConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration = nativeConfiguration

    /**
     * All three dispatchers come from one provider: its io, background and main dispatchers become
     * ioDispatcher, backgroundDispatcher and mainDispatcher. A new view model is built on every
     * call.
     */
    @Provides
    @IntoMap
    @ViewModelKey(CroppingHostViewModel::class)
    fun provideCroppingBaseViewModel(
        configuration: CroppingConfiguration,
        dispatchersProvider: IDispatchersProvider,
        documentStorage: DocumentStorage,
        documentApi: DocumentApi,
        documentRepository: DocumentRepository,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
    ): ViewModel = CroppingHostViewModel(
        configuration = configuration,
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
