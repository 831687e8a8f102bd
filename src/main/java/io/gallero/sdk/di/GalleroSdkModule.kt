/*
 * Builds the SDK's Dagger object graph from the GalleroSDK.Configuration passed to the module's
 * constructor. Configuration fields decide several bindings: the SDK files directory, the OCR
 * blobs path, the document draft extractor, the OCR settings, the PDF extractor type and the
 * scanner engine mode. Most feature scanner factories call checkDependency with a
 * BundleDependencyCheck before constructing anything. Result storages are singletons contributed
 * with @IntoSet into one Set<ResultStorage<Any>>, and repositories pick their storage out of that
 * set by acceptedType. The singleton SapManager's license answers choose between composer
 * factories and between a working or empty document processor.
 */
package io.gallero.sdk.di

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri

import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

import io.gallero.sap.SapManager
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.analytics.IGalleroAnalyticsManager
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker
import io.gallero.sdk.analytics.GalleroAnalyticsManager
import io.gallero.sdk.barcode.BarcodeDocumentParserFactory
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalLruStorage
import io.gallero.sdk.barcode.ui.result.BarcodeScannerUiResultInternalRepository
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.CheckScannerFactory
import io.gallero.sdk.check.ICheckScannerFactory
import io.gallero.sdk.connectivity.BlobsStorage
import io.gallero.sdk.creditcard.CreditCardScannerFactory
import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.di.DependencyCheckUtils.checkDependency
import io.gallero.sdk.di.DependencyCheckUtils.isSdkP2
import io.gallero.sdk.docprocessing.DefaultDraftDocumentProcessor
import io.gallero.sdk.docprocessing.DefaultPdfPagesExtractor
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.DocumentProcessorMonitor
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.docprocessing.DraftDocumentProcessor
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.docprocessing.ProcessorMonitor
import io.gallero.sdk.docprocessing.compose.BaseComposerFactory
import io.gallero.sdk.docprocessing.compose.ComposerCache
import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.docprocessing.compose.InternalComposerCache
import io.gallero.sdk.docprocessing.compose.JpegComposer
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor
import io.gallero.sdk.docprocessing.draft.CompositeDraftExtractor
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor
import io.gallero.sdk.docprocessing.legacy.DraftPageProcessor
import io.gallero.sdk.docprocessing.legacy.PageProcessor
import io.gallero.sdk.documentdata.DocumentDataExtractorFactory
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerFactory
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory
import io.gallero.sdk.documentscanner.DocumentScannerFactory
import io.gallero.sdk.documentscanner.IDocumentScannerFactory
import io.gallero.sdk.entity.Document
import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.mc.IMcScannerFactory
import io.gallero.sdk.mc.McScannerFactory
import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.mrz.MrzScannerFactory
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.GalleroOcrEngineManager
import io.gallero.sdk.ocr.docprocessing.compose.OcrComposer
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfiumPdfImagesExtractor
import io.gallero.sdk.pdf.PdfiumPdfPagesExtractor
import io.gallero.sdk.pdfgeneration.IPdfGeneratorFactory
import io.gallero.sdk.pdfgeneration.PdfGeneratorFactory
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.DocumentPageStorage
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor
import io.gallero.sdk.process.compose.P2ComposerFactory
import io.gallero.sdk.security.SapProvider
import io.gallero.sdk.textpattern.ITextPatternScannerFactory
import io.gallero.sdk.textpattern.TextPatternScannerFactory
import io.gallero.sdk.tiff.TiffGeneratorManager
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultStorage
import io.gallero.sdk.vin.IVinScannerFactory
import io.gallero.sdk.vin.VinScannerFactory

import javax.inject.Singleton

@Module
class GalleroSdkModule(val configuration: GalleroSDK.Configuration) {

    /**
     * sdkFilesDirPath is null when the configuration has no sdkFilesDirectory. BlobStoreStrategy
     * and DocumentStoreStrategy read the same configuration field, so all three get the same
     * custom path.
     */
    @Provides
    fun provideBarcodeFileStorage(
        application: Application
    ): BarcodeFileStorage = BarcodeFileStorage(
        application = application,
        sdkFilesDirPath = configuration.sdkFilesDirectory?.path
    )

    /**
     * Scoped as a singleton so every repository built from the storage set sees the same stored
     * results. The unchecked cast lets it join the Set<ResultStorage<Any>> multibinding next to
     * the document storage from provideDocumentStorage.
     */
    @Singleton
    @Provides
    @IntoSet
    fun provideBarcodeScannerUiResultInternalLruStorage(): ResultStorage<Any> =
        BarcodeScannerUiResultInternalLruStorage() as ResultStorage<Any>

    /**
     * Scans the storage set for the entry whose acceptedType is BarcodeScannerUiResultInternal and
     * wraps it in a repository. That repository is itself contributed to a set of
     * ResultRepository<Any>. If no storage matches, first throws NoSuchElementException while the
     * graph is being resolved.
     */
    @Provides
    @IntoSet
    fun provideBarcodeScannerUiResultInternalRepository(
       storages: Set<@JvmSuppressWildcards ResultStorage<Any>>
    ): ResultRepository<Any> =
        storages.first { storage ->
            storage.acceptedType == BarcodeScannerUiResultInternal::class.java
        }.let { storage ->
            BarcodeScannerUiResultInternalRepository(
                storage = storage as ResultStorage<BarcodeScannerUiResultInternal>
            ) as ResultRepository<Any>
        }

    /**
     * Receives both composers already built, so SimpleComposer and JpegComposer are created even
     * when only one of them is later used.
     */
    @Provides
    fun provideBaseComposerFactory(
        simpleComposer: SimpleComposer,
        jpegComposer: JpegComposer
    ): BaseComposerFactory = BaseComposerFactory(
        simpleComposer = simpleComposer,
        jpegComposer = jpegComposer
    )

    /**
     * BlobFactory and BlobManager are unscoped and take a BlobStoreStrategy, so each injection
     * gets fresh instances built on the configured SDK path.
     */
    @Provides
    fun provideBlobFactory(
        blobStoreStrategy: BlobStoreStrategy, // ktlint-disable indent
        blobsStorage: BlobsStorage,
        assetManager: AssetManager
    ): BlobFactory = BlobFactory(
        blobStoreStrategy = blobStoreStrategy,
        blobsStorage = blobsStorage,
        assetManager = assetManager
    )

    /**
     * The BlobFactory passed here is a separate instance from any other BlobFactory injected
     * elsewhere, because provideBlobFactory is unscoped.
     */
    @Provides
    fun provideBlobManager(
        blobStoreStrategy: BlobStoreStrategy, // ktlint-disable indent
        assetManager: AssetManager,
        blobFactory: BlobFactory
    ): BlobManager = BlobManager(blobStoreStrategy, assetManager, blobFactory)

    /**
     * customSdkPath stays null without a configured sdkFilesDirectory, in which case
     * BlobStoreStrategy uses whatever default location it applies.
     */
    @Provides
    fun provideBlobStoreStrategy(
        application: Application
    ): BlobStoreStrategy = BlobStoreStrategy(
        application = application,
        customSdkPath = configuration.sdkFilesDirectory?.path
    )

    /**
     * Reads the optional OCR blobs location from the configuration on every call.
     */
    @Provides
    fun provideBlobsStorage(): BlobsStorage {
        val ocrBlobsPath = configuration.ocrBlobsPath

        // With no configured path, the no-argument BlobsStorage constructor is used instead of a
        // Uri.
        return if (ocrBlobsPath != null) {
            val ocrBlobsFileUri: Uri = Uri.parse(ocrBlobsPath)
            BlobsStorage(blobsPath = ocrBlobsFileUri)
        } else BlobsStorage()
    }

    @Provides
    fun provideCheckScannerFactory(
        sapManager: SapManager
    ): ICheckScannerFactory {
        // The check runs before the factory is created, so whatever checkDependency does for a
        // missing CHECK bundle happens at the moment this factory is injected.
        checkDependency(BundleDependencyCheck.CHECK)

        return CheckScannerFactory()
    }

    /**
     * Cleaner receives both the legacy page processor and the draft page processor. Building it
     * therefore builds two IDocumentScannerFactory instances and two scanners through the
     * providers below.
     */
    @Provides
    fun provideCleaner(
        documentStoreStrategy: DocumentStoreStrategy,
        pageStorageProcessor: PageStorageProcessor,
        draftPageStorageProcessor: DraftPageStorageProcessor
    ): Cleaner = Cleaner(
        documentStoreStrategy = documentStoreStrategy,
        pageStorageProcessor = pageStorageProcessor,
        draftPageStorageProcessor = draftPageStorageProcessor
    )

    /**
     * Shares no state with other extractors; each call builds a new extractor on a new
     * DocumentStoreStrategy.
     */
    @Provides
    fun provideCombinedDocumentDraftExtractor(
        documentStoreStrategy: DocumentStoreStrategy
    ): CombinedDocumentDraftExtractor = CombinedDocumentDraftExtractor(
        documentStoreStrategy = documentStoreStrategy
    )

    /**
     * Binds the ComposerCache interface to InternalComposerCache for OcrComposer and
     * PdfGeneratorFactory.
     */
    @Provides
    fun provideComposerCache(
        context: Context
    ): ComposerCache = InternalComposerCache(context = context)

    /**
     * Both factories arrive as dagger.Lazy, so only the one selected by the when is built, when
     * .get() is called on it. Example: if isSdkP2() is true but the OCR license check fails, the
     * base factory is returned and the P2 factory is never constructed.
     */
    @Provides
    fun provideComposerFactory(
        sapManager: SapManager,
        baseComposerFactory: Lazy<BaseComposerFactory>,
        p2ComposerFactory: Lazy<P2ComposerFactory> // ktlint-disable indent
    ): ComposerFactory = when {
        // Both conditions must hold. checkLicenseStatusSilently is only evaluated when isSdkP2()
        // is true, because && short-circuits.
        isSdkP2() &&
            sapManager.checkLicenseStatusSilently(Feature.OCR) -> p2ComposerFactory
        else -> baseComposerFactory
    }.get()

    @Provides
    fun provideCreditCardScannerFactory(): ICreditCardScannerFactory {
        // COMMON_OCR is checked before CREDIT_CARD, so a missing common OCR bundle is the one
        // reported first.
        checkDependency(BundleDependencyCheck.COMMON_OCR)
        checkDependency(BundleDependencyCheck.CREDIT_CARD)

        return CreditCardScannerFactory()
    }

    /**
     * DocumentApi is instantiated as an anonymous subclass with an empty body, so no member is
     * overridden. storageApi receives the persistence.document DocumentStorage, not the
     * docprocessing storage bound at provideDocumentStorage.
     */
    @Provides
    fun provideDocumentApi(
        documentStorage: DocumentStorage,
        pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        documentRepository: DocumentRepository
    ): DocumentApi = object : DocumentApi(
        storageApi = documentStorage,
        pageStorageApi = pageFileStorage,
        fileIOProcessor = fileIOProcessor,
        documentRepository = documentRepository
    ) {}

    @Provides
    fun provideDocumentDataExtractorFactory(): IDocumentDataExtractorFactory {
        // DOCUMENT_DATA is checked before COMMON_OCR; this order is the reverse of the credit card
        // and text pattern factories.
        checkDependency(BundleDependencyCheck.DOCUMENT_DATA)
        checkDependency(BundleDependencyCheck.COMMON_OCR)

        return DocumentDataExtractorFactory()
    }

    /**
     * A documentDraftExtractor set in the configuration is returned as is. Dagger still resolves
     * both parameters before calling this method, so the combined and multiple extractors are
     * constructed even then.
     */
    @Provides
    fun provideDocumentDraftExtractor(
        combinedDocumentDraftExtractor: CombinedDocumentDraftExtractor,
        multipleDocumentsDraftExtractor: MultipleDocumentsDraftExtractor
    ): DocumentDraftExtractor = configuration.documentDraftExtractor ?: CompositeDraftExtractor(
        combinedDocumentDraftExtractor = combinedDocumentDraftExtractor,
        multipleDocumentsDraftExtractor = multipleDocumentsDraftExtractor
    )

    /**
     * No return type is declared, so the binding key is the inferred DocumentPageStorageProcessor.
     * The FileIOProcessor is passed under the parameter name imageFileIOProcessor.
     */
    @Provides
    fun provideDocumentPageStorageProcessor(
        documentPageStorage: DocumentPageStorage,
        pageStorageSettings: PageStorageSettings,
        fileIOProcessor: FileIOProcessor
    ) = DocumentPageStorageProcessor(
        pageStorage = documentPageStorage,
        pageStorageSettings = pageStorageSettings,
        imageFileIOProcessor = fileIOProcessor
    )

    /**
     * The composer factory and the monitor are resolved before the license check runs, so their
     * providers execute even when the empty processor is returned.
     */
    @Provides
    fun provideDocumentProcessor(
        sapManager: SapManager,
        documentStoreStrategy: DocumentStoreStrategy,
        composerFactory: ComposerFactory,
        documentProcessorMonitor: ProcessorMonitor<Document>
    ): DraftDocumentProcessor = when {
        // With an inactive license, an anonymous DraftDocumentProcessor with no overrides is
        // returned, relying entirely on the interface's default members.
        !sapManager.isLicenseActive() -> object : DraftDocumentProcessor {}

        else -> DefaultDraftDocumentProcessor(
            documentStoreStrategy = documentStoreStrategy,
            composerFactory = composerFactory,
            documentProcessorMonitor = documentProcessorMonitor
        )
    }

    /**
     * The monitor is bound under the generic key ProcessorMonitor<Document>, where Document is
     * io.gallero.sdk.entity.Document. That is the key provideDocumentProcessor asks for.
     */
    @Provides
    fun provideDocumentProcessorMonitor(
        documentStoreStrategy: DocumentStoreStrategy
    ): ProcessorMonitor<Document> = DocumentProcessorMonitor(
        strategy = documentStoreStrategy
    )

    @Provides
    fun provideDocumentQualityAnalyzerFactory(): IDocumentQualityAnalyzerFactory {
        // Throws or reports through checkDependency before the factory exists, as the other
        // bundle-gated providers do.
        checkDependency(BundleDependencyCheck.DQA)

        return DocumentQualityAnalyzerFactory()
    }

    /**
     * Same lookup as the barcode repository, keyed on io.gallero.sdk.docprocessing.Document, which
     * is a different type from the imported io.gallero.sdk.entity.Document. first throws if the
     * matching storage is not in the set.
     */
    @Provides
    fun provideDocumentRepository(
        storages: Set<@JvmSuppressWildcards ResultStorage<Any>>,
    ): DocumentRepository =
        storages.first { storage ->
            storage.acceptedType == io.gallero.sdk.docprocessing.Document::class.java
        }.let { storage ->
            DocumentRepository(
                storage = storage as ResultStorage<io.gallero.sdk.docprocessing.Document>
            )
        }

    /**
     * Every injection of IDocumentScannerFactory runs the DOCUMENT_SCANNER check again, because
     * this provider is unscoped. The page processors below depend on it.
     */
    @Provides
    fun provideDocumentScannerFactory(): IDocumentScannerFactory {
        checkDependency(BundleDependencyCheck.DOCUMENT_SCANNER)

        // engineMode is read from the configuration on each call, so all factories built from one
        // module share the same mode.
        return DocumentScannerFactory(
            engineMode = configuration.documentScannerConfiguration.engineMode
        )
    }

    /**
     * The docprocessing DocumentStorage is written fully qualified because the imported
     * DocumentStorage name is the persistence.document class. Being a singleton in the set, it is
     * the instance provideDocumentRepository finds by acceptedType.
     */
    @Singleton
    @Provides
    @IntoSet
    fun provideDocumentStorage(): ResultStorage<Any> =
        io.gallero.sdk.docprocessing.DocumentStorage() as ResultStorage<Any>

    /**
     * customSdkFilesPath follows the same optional sdkFilesDirectory as the blob and barcode
     * storages, keeping documents and blobs under one root when it is set.
     */
    @Provides
    fun provideDocumentStoreStrategy(
        context: Context
    ): DocumentStoreStrategy = DocumentStoreStrategy(
        context = context,
        customSdkFilesPath = configuration.sdkFilesDirectory?.path
    )

    /**
     * Calls create() once per processor, so each DraftPageProcessor owns its own page detector.
     */
    @Provides
    fun provideDraftPageProcessor(
        fileIOProcessor: FileIOProcessor,
        draftPageFileStorage: DraftPageFileStorage,
        documentScannerFactory: IDocumentScannerFactory
    ): DraftPageProcessor = DraftPageProcessor(
        fileIOProcessor = fileIOProcessor,
        pageFileStorage = draftPageFileStorage,
        pageDetector = documentScannerFactory.create()
    )

    /**
     * Takes the draft page storage and the legacy storage as the main one, plus a detector freshly
     * created from the scanner factory.
     */
    @Provides
    fun provideDraftPageStorageProcessor(documentScannerFactory: IDocumentScannerFactory,
        draftPageStorage: DraftPageStorage,
        mainPageStorage: LegacyPageStorage,
        pageStorageSettings: PageStorageSettings,
        imageFileIOProcessor: ImageFileIOProcessor
    ) = DraftPageStorageProcessor(
        documentScannerWrapper = documentScannerFactory.create(),
        draftPageStorage = draftPageStorage,
        mainPageStorage = mainPageStorage,
        pageStorageSettings = pageStorageSettings,
        imageFileIOProcessor = imageFileIOProcessor
    )

    /**
     * PageFileStorage is written fully qualified because the imported name refers to
     * io.gallero.sdk.persistence.page.PageFileStorage, not the legacy one.
     */
    @Provides
    fun provideJpegComposer(
        documentStoreStrategy: DocumentStoreStrategy,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage
    ): JpegComposer = JpegComposer(documentStoreStrategy, pageFileStorage)

    /**
     * Gated only by the MC bundle check; no OCR check runs here.
     */
    @Provides
    fun provideMedicalCertificateScannerFactory(): IMcScannerFactory {
        checkDependency(BundleDependencyCheck.MC)

        return McScannerFactory()
    }

    /**
     * Gated only by the MRZ bundle check before construction.
     */
    @Provides
    fun provideMrzScannerFactory(): IMrzScannerFactory {
        checkDependency(BundleDependencyCheck.MRZ)

        return MrzScannerFactory()
    }

    /**
     * Has no dependencies, so each injection simply creates a new extractor.
     */
    @Provides
    fun provideMultipleDocumentsDraftExtractor(): MultipleDocumentsDraftExtractor =
        MultipleDocumentsDraftExtractor()

    /**
     * Every collaborator is unscoped except SapManager and OcrSettings, so the composer shares
     * license state and OCR settings with the rest of the graph while holding its own storage
     * objects.
     */
    @Provides
    fun provideOcrComposer(
        documentStoreStrategy: DocumentStoreStrategy,
        blobManager: BlobManager,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        bitmapBinarizer: BitmapBinarizer,
        fileIOProcessor: FileIOProcessor,
        composerCache: ComposerCache,
        simpleComposer: SimpleComposer,
        sapManager: SapManager,
        ocrSettings: OcrSettings
    ): OcrComposer = OcrComposer(
        fileIOProcessor = fileIOProcessor,
        documentStoreStrategy = documentStoreStrategy, // ktlint-disable argument-list-wrapping
        pageFileStorage = pageFileStorage,
        bitmapBinarizer = bitmapBinarizer,
        blobManager = blobManager,
        composerCache = composerCache,
        simpleComposer = simpleComposer,
        sapManager = sapManager,
        ocrSettings = ocrSettings
    )

    /**
     * Both arms of the when build a GalleroOcrEngineManager with the same arguments, so the
     * condition changes only whether checkLicenseStatusSilently is called.
     */
    @Provides
    fun provideOcrEngineManager(
        context: Context,
        sapManager: SapManager,
        blobStoreStrategy: BlobStoreStrategy,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        ocrSettings: OcrSettings,
        bitmapBinarizer: BitmapBinarizer,
        blobManager: BlobManager
    ): OcrEngineManager = when {
        // Same P2 and OCR-license test as provideComposerFactory; the license call is skipped when
        // isSdkP2() is false.
        isSdkP2() &&
                sapManager.checkLicenseStatusSilently(Feature.OCR) ->
                    GalleroOcrEngineManager(
                        context = context,
                        blobManager = blobManager,
                        sapManager = sapManager,
                        blobStoreStrategy = blobStoreStrategy,
                        pageFileStorage = pageFileStorage,
                        fileIOProcessor = fileIOProcessor,
                        ocrSettings = ocrSettings,
                        bitmapBinarizer = bitmapBinarizer
                    )
        else ->
            GalleroOcrEngineManager(
                context = context,
                blobManager = blobManager,
                sapManager = sapManager,
                blobStoreStrategy = blobStoreStrategy,
                pageFileStorage = pageFileStorage,
                fileIOProcessor = fileIOProcessor,
                ocrSettings = ocrSettings,
                bitmapBinarizer = bitmapBinarizer
            )
    }

    /**
     * A singleton, so the configured settings, or one default built from OcrSettings.Builder, are
     * shared by the OCR composer, the engine manager and the PDF generator factory.
     */
    @Singleton
    @Provides
    fun provideOcrSettings(): OcrSettings = configuration.ocrSettings
        ?: OcrSettings.Builder().build()

    /**
     * The legacy PageProcessor receives the legacy PageFileStorage and its own detector created
     * from the scanner factory.
     */
    @Provides
    fun providePageProcessor(
        fileIOProcessor: FileIOProcessor,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        documentScannerFactory: IDocumentScannerFactory
    ): PageProcessor = PageProcessor(
        fileIOProcessor = fileIOProcessor,
        pageFileStorage = pageFileStorage,
        documentScannerWrapper = documentScannerFactory.create()
    )

    /**
     * The ImageFileIOProcessor is passed as fileIOProcessor, and the scanner comes in as
     * pageDetector.
     */
    @Provides
    fun providePageStorageProcessor(
        documentScannerFactory: IDocumentScannerFactory,
        pageStorage: LegacyPageStorage,
        pageStorageSettings: PageStorageSettings,
        imageFileIOProcessor: ImageFileIOProcessor
    ) = PageStorageProcessor(
        pageDetector = documentScannerFactory.create(),
        pageStorage = pageStorage,
        pageStorageSettings = pageStorageSettings,
        fileIOProcessor = imageFileIOProcessor
    )

    /**
     * Several arguments are renamed on the way into PdfGeneratorFactory: documentStrategy,
     * binarizer and plainComposer receive the document store strategy, bitmap binarizer and simple
     * composer.
     */
    @Provides
    fun providePdfGeneratorFactory(
        context: Context,
        fileIOProcessor: FileIOProcessor,
        documentStoreStrategy: DocumentStoreStrategy,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        bitmapBinarizer: BitmapBinarizer,
        composerCache: ComposerCache,
        simpleComposer: SimpleComposer,
        sapManager: SapManager,
        blobManager: BlobManager,
        ocrSettings: OcrSettings
    ): IPdfGeneratorFactory = PdfGeneratorFactory(
        context = context,
        fileIOProcessor = fileIOProcessor,
        documentStrategy = documentStoreStrategy, // ktlint-disable argument-list-wrapping
        pageFileStorage = pageFileStorage,
        binarizer = bitmapBinarizer,
        composerCache = composerCache,
        blobManager = blobManager,
        plainComposer = simpleComposer,
        ocrSettings = ocrSettings,
        sapManager = sapManager
    )

    @Provides
    fun providePdfImagesExtractor(
        fileIOProcessor: FileIOProcessor,
        application: Application
    ): PdfImagesExtractor {
        // The when is an exhaustive expression over the enum with no else branch, so adding a new
        // extractor type fails compilation here until it is handled.
        return when (configuration.pdfImagesExtractorSettings.extractorType) {
            PdfImagesExtractor.Type.PDFIUM -> {
                // Only the PDFIUM choice requires a bundle check; the Android-based extractor
                // needs no extra bundle.
                checkDependency(BundleDependencyCheck.PDFIUM_PAGES)

                PdfiumPdfImagesExtractor(
                    fileIOProcessor = fileIOProcessor, application = application
                )
            }

            PdfImagesExtractor.Type.ANDROID_PDF_WRITER -> {
                DefaultPdfImagesExtractor(fileIOProcessor = fileIOProcessor)
            }
        }
    }

    @Provides
    fun providePdfPagesExtractor(
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        fileIOProcessor: FileIOProcessor,
        application: Application
    ): PdfPagesExtractor {
        // The same pdfImagesExtractorSettings value also chooses the pages extractor, so images
        // and pages are always extracted with the same backend.
        return when (configuration.pdfImagesExtractorSettings.extractorType) {
            PdfImagesExtractor.Type.PDFIUM -> {
                // Uses the same PDFIUM_PAGES check as the images extractor.
                checkDependency(BundleDependencyCheck.PDFIUM_PAGES)

                PdfiumPdfPagesExtractor(
                    pageFileStorage = pageFileStorage,
                    fileIOProcessor = fileIOProcessor,
                    application = application
                )
            }

            PdfImagesExtractor.Type.ANDROID_PDF_WRITER -> {
                DefaultPdfPagesExtractor(
                    pageFileStorage = pageFileStorage,
                    fileIOProcessor = fileIOProcessor
                )
            }
        }
    }

    /**
     * One SapManager is obtained from SapProvider and shared. Every license decision in this
     * module (composer factory, document processor, OCR engine) reads the same instance.
     */
    @Provides
    @Singleton
    fun provideSapManager(application: Application): SapManager =
        SapProvider(application).get()

    /**
     * GalleroAnalyticsManager is used as a value rather than constructed, so the manager and the
     * tracker below are the same object.
     */
    @Provides
    @Singleton
    fun provideGalleroAnalyticsManager(): IGalleroAnalyticsManager = GalleroAnalyticsManager

    /**
     * Returns the same GalleroAnalyticsManager object, so tracking and management calls act on
     * shared state.
     */
    @Provides
    @Singleton
    fun provideGalleroAnalyticsTracker(): IGalleroAnalyticsTracker = GalleroAnalyticsManager

    /**
     * SimpleComposer is injected separately into several providers; since it is unscoped, each
     * gets its own instance.
     */
    @Provides
    fun provideSimpleComposer(
        documentStoreStrategy: DocumentStoreStrategy,
        pageFileStorage: io.gallero.sdk.persistence.page.legacy.PageFileStorage,
        fileIOProcessor: FileIOProcessor
    ): SimpleComposer = SimpleComposer(
        documentStoreStrategy = documentStoreStrategy,
        pageFileStorage = pageFileStorage,
        fileIOProcessor = fileIOProcessor
    )

    @Provides
    fun provideTextPatternScannerFactory(): ITextPatternScannerFactory {
        // COMMON_OCR is checked before TEXT_PATTERN.
        checkDependency(BundleDependencyCheck.COMMON_OCR)
        checkDependency(BundleDependencyCheck.TEXT_PATTERN)

        return TextPatternScannerFactory()
    }

    @Provides
    fun provideTiffGeneratorManager(
        context: Context,
        fileIOProcessor: FileIOProcessor
    ): TiffGeneratorManager = TiffGeneratorManager(
        context = context,
        fileIOProcessor = fileIOProcessor
    )

    @Provides
    fun provideVinScannerFactory(): IVinScannerFactory {
        // Runs exactly the checks of the text pattern factory, so VIN scanning needs the same two
        // bundles.
        checkDependency(BundleDependencyCheck.COMMON_OCR)
        checkDependency(BundleDependencyCheck.TEXT_PATTERN)

        return VinScannerFactory()
    }

    /**
     * Unlike the other scanner factories, the barcode providers run no bundle check before
     * constructing.
     */
    @Provides
    fun galleroBarcodeDocumentParserFactory(): IBarcodeDocumentParserFactory {
        return BarcodeDocumentParserFactory()
    }

    @Provides
    fun galleroBarcodeScannerFactory(): IBarcodeScannerFactory {
        return BarcodeScannerFactory()
    }

    /**
     * Aliases the BitmapBinarizer interface to the ImageProcessorBitmapBinarizer instance Dagger
     * supplies, returning it unchanged.
     */
    @Provides
    fun provideBitmapBinarizer(bitmapBinarizer: ImageProcessorBitmapBinarizer): BitmapBinarizer =
        bitmapBinarizer

    companion object {
        @JvmField
        val lock = Any()
    }
}
