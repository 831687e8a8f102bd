/*
 * Builds the document data extractor screen's view model from a screen configuration and a native
 * configuration fixed when the module is constructed. The two providers return those arguments
 * unchanged. Dagger passes them into provideDataExtractorViewModel together with an extractor
 * factory, a dispatchers provider and a Context bound elsewhere. The view model is registered in
 * the multibound map under BaseDocumentDataExtractorViewModel, so a request for that base class
 * gets a DocumentDataExtractorViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel
import io.gallero.sdk.ui_v2.documentdata.screen.DocumentDataExtractorViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The document data extractor screen's graph: its configurations and its view model with an extractor.
 */
@Module
class DocumentDataModule(
    private val configuration: DocumentDataExtractorScreenConfiguration,
    private val nativeConfiguration: DocumentDataExtractorNativeConfiguration,
) {

    @Provides
    internal fun provideExtractorConfiguration(): DocumentDataExtractorScreenConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): DocumentDataExtractorNativeConfiguration = nativeConfiguration

    /**
     * Every call creates a new extractor from configuration.scannerConfiguration and passes it as
     * scannerWrapper, along with a new SoundControllerImpl. Only the background dispatcher is
     * handed over, and flashAvailable reflects the package manager's FEATURE_CAMERA_FLASH answer
     * at creation time.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseDocumentDataExtractorViewModel::class)
    fun provideDataExtractorViewModel(
        configuration: DocumentDataExtractorScreenConfiguration,
        nativeConfiguration: DocumentDataExtractorNativeConfiguration,
        dataExtractorFactory: IDocumentDataExtractorFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = DocumentDataExtractorViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            scannerWrapper = dataExtractorFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchersProvider.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}
