/*
 * Supplies the Dagger bindings for the document scanning screens. Four values passed in at
 * construction are exposed as scoped bindings, and five factory methods build the screen view
 * models from them plus other bindings. Each view model method adds to a map keyed by its view
 * model class through @IntoMap and @ViewModelKey, so a lookup by class reaches the matching
 * builder. The host view model given at construction is passed to all five screen view models as
 * their session, so they all work against the same instance. The flow configuration is split per
 * screen, and the other four screens each get copies of its top and bottom bar colors.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.lifecycle.ViewModel

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel
import io.gallero.sdk.ui_v2.document.screen.acknowledgement.AcknowledgementViewModel
import io.gallero.sdk.ui_v2.document.screen.camera.DocumentCameraViewModel
import io.gallero.sdk.ui_v2.document.screen.crop.CroppingViewModel
import io.gallero.sdk.ui_v2.document.screen.reorder.ReorderViewModel
import io.gallero.sdk.ui_v2.document.screen.review.ReviewViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * Keeps the caller's bundle, host view model and both configurations by reference. Nothing here
 * validates or rebuilds them, so every binding hands out exactly the objects the module was
 * created with.
 */
@Module
internal class DocumentModule (
    private val arguments: Bundle,
    private val baseViewModel: DocumentScannerHostViewModel,
    private val configuration: DocumentScanningFlow,
    private val nativeConfiguration: DocumentNativeConfiguration
) {
    @Provides
    @PerComposable
    internal fun provideArgumentsBundle(): Bundle = arguments

    @Provides
    @PerComposable
    internal fun provideDocumentScanningFlow(): DocumentScanningFlow {
        return configuration
    }

    @Provides
    @PerComposable
    internal fun provideNativeConfiguration(): DocumentNativeConfiguration {
        return nativeConfiguration
    }

    @Provides
    @PerComposable
    internal fun provideBaseDocumentViewModel(): DocumentScannerHostViewModel {
        return baseViewModel
    }

    /**
     * Has no scope annotation, so Dagger runs it for each request of this binding. Each run
     * creates a new scanner, quality analyzer and sound controller. Unlike the cropping provider,
     * the analyzer here is built with the camera screen's quality-analyzer configuration.
     */
    @Provides
    @IntoMap
    @ViewModelKey(DocumentCameraViewModel::class)
    fun provideDocumentScanningCameraViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider,
        analyticsTracker: IGalleroAnalyticsTracker,
        context: Context,
        arguments: Bundle
    ): ViewModel {
        // One scanner instance is shared by the frame handler and the view model
        val documentScanner = documentScannerFactory.create()
        // flashAvailable comes from a device-wide package-manager feature check, not from
        // whichever camera the session opens. The content resolver and the sound controller both
        // come from the injected Context.
        return DocumentCameraViewModel(
            config = configuration.screens.camera,
            appearance = configuration.appearance,
            keepScreenOn = configuration.keepScreenOn,
            defaultFilter = configuration.outputSettings.defaultFilter,
            acknowledgmentMode = configuration.screens.camera.acknowledgement.acknowledgementMode,
            contentResolver = context.contentResolver,
            cameraSession = baseViewModel,
            frameHandler = documentScanner.getOrNull()?.let {
                // When getOrNull yields null, the let block is skipped and frameHandler is null.
                // The same wrapper still goes to documentScannerWrapper, so the view model
                // receives the wrapper together with a null handler.
                DocumentScannerFrameHandler(it)
            },
            documentScannerWrapper = documentScanner,
            documentQualityAnalyzerWrapper = documentQualityAnalyzerFactory.create(configuration.screens.camera.documentQualityAnalyzerConfiguration),
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            soundController = SoundControllerImpl(context),
            analyticsTracker = analyticsTracker,
            arguments = arguments
        )
    }

    /**
     * Reads its settings from the camera screen's acknowledgement entry rather than from a
     * separate screen entry, and is given only the background dispatcher.
     */
    @Provides
    @IntoMap
    @ViewModelKey(AcknowledgementViewModel::class)
    fun provideAcknowledgementViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider,
        analyticsTracker: IGalleroAnalyticsTracker,
        arguments: Bundle
    ): ViewModel =
        AcknowledgementViewModel(
            analyticsTracker = analyticsTracker,
            config = configuration.screens.camera.acknowledgement,
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            scanSession = baseViewModel,
            dispatcher = dispatchersProvider.background,
            arguments = arguments
        )

    /**
     * Unlike the other screen view models, this one receives neither the arguments bundle nor the
     * analytics tracker. It also gets no IO dispatcher.
     */
    @Provides
    @IntoMap
    @ViewModelKey(ReorderViewModel::class)
    fun provideReorderViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel =
        ReorderViewModel(
            configuration = configuration.screens.reorderPages,
            bottomBarBackgroundColor = configuration.appearance.bottomBarBackgroundColor,
            topBarBackgroundColor = configuration.appearance.topBarBackgroundColor,
            session = baseViewModel,
            backgroundDispatcher = dispatchersProvider.background
        )

    /**
     * Creates its own scanner and quality analyzer through the factories, separate from any camera
     * view model's instances. The analyzer uses the no-argument create, so the camera screen's
     * analyzer configuration is not applied here.
     */
    @Provides
    @IntoMap
    @ViewModelKey(CroppingViewModel::class)
    fun provideCroppingViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        documentScannerFactory: IDocumentScannerFactory,
        documentQualityAnalyzerFactory: IDocumentQualityAnalyzerFactory,
        dispatchersProvider: IDispatchersProvider,
        arguments: Bundle
    ): ViewModel =
        CroppingViewModel(
            config = configuration.screens.cropping,
            scanSession = baseViewModel,
            documentScannerWrapper = documentScannerFactory.create(),
            documentAnalysisMode = configuration.outputSettings.documentAnalysisMode,
            documentQualityAnalyzerWrapper = documentQualityAnalyzerFactory.create(),
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            ioDispatcher = dispatchersProvider.io,
            backgroundDispatcher = dispatchersProvider.background,
            arguments = arguments
        )

    @Provides
    @IntoMap
    @ViewModelKey(ReviewViewModel::class)
    fun provideReviewViewModel(
        baseViewModel: DocumentScannerHostViewModel,
        configuration: DocumentScanningFlow,
        dispatchersProvider: IDispatchersProvider,
        fileIOProcessor: FileIOProcessor,
        arguments: Bundle
    ): ViewModel =
        ReviewViewModel(
            config = configuration.screens.review,
            pagesLimit =
                if (configuration.outputSettings.pagesScanLimit == 0) {
                    // A scan limit of 0 is read as unlimited. For example, 0 becomes 2147483647,
                    // which no realistic page count reaches.
                    Int.MAX_VALUE
                } else {
                    // Any nonzero value passes through unchanged, including a negative one. For
                    // example, 10 stays 10.
                    configuration.outputSettings.pagesScanLimit
                },
            scanSession = baseViewModel,
            topBarBackground = configuration.appearance.topBarBackgroundColor,
            bottomBarBackground = configuration.appearance.bottomBarBackgroundColor,
            backgroundDispatcher = dispatchersProvider.background,
            fileIOProcessor = fileIOProcessor,
            arguments = arguments
        )
}
