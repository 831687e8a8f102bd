/*
 * Builds the SDK's object graph from three modules and hands out its parts through the
 * SdkComponent methods. The constructor wraps most module factories in DoubleCheck, so those
 * objects are created lazily on the first get() and then shared for the life of this component.
 * The page storage providers are chained, so later providers take earlier ones as inputs. The
 * remaining interface methods call the module's static factory methods directly on every call,
 * pulling any dependencies from the cached providers, so the component itself keeps none of their
 * results. A Builder gathers the modules and creates a separate component on each build() call.
 */
package io.gallero.sdk.di;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SetBuilder;

import io.gallero.sap.SapManager;
import io.gallero.sdk.analytics.IGalleroAnalyticsManager;
import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory;
import io.gallero.sdk.barcode.IBarcodeScannerFactory;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.check.ICheckScannerFactory;
import io.gallero.sdk.creditcard.ICreditCardScannerFactory;
import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.docprocessing.PdfPagesExtractor;
import io.gallero.sdk.docprocessing.legacy.DraftPageProcessor;
import io.gallero.sdk.docprocessing.legacy.PageProcessor;
import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer;
import io.gallero.sdk.mc.IMcScannerFactory;
import io.gallero.sdk.mrz.IMrzScannerFactory;
import io.gallero.sdk.ocr.OcrEngineManager;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.pdf.PdfImagesExtractor;
import io.gallero.sdk.pdfgeneration.IPdfGeneratorFactory;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.DocumentPageStorage;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor;
import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.tiff.TiffGeneratorManager;
import io.gallero.sdk.ui.result.ResultStorage;
import io.gallero.sdk.vin.IVinScannerFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Component implementation that wires the SDK's dependencies through Dagger providers. GalleroSDK
 * builds it with {@link #builder()} from its three modules.
 */
public final class DaggerSdkComponent implements SdkComponent {
    /**
     * Kept so the per-call methods below can pass it to each static GalleroSdkModule factory
     * method; the constructor only captures it inside provider factories.
     */
    public final io.gallero.sdk.di.GalleroSdkModule galleroSdkModule;

    /**
     * DoubleCheck runs the module method at most once per component, on the first get(), and every
     * later get() returns that same object; most providers below follow this pattern.
     */
    public final Provider<Application> applicationProvider;

    /**
     * Takes applicationProvider, so the first get() here also resolves the application if nothing
     * has asked for it yet.
     */
    public final Provider<SapManager> sapManagerProvider;

    /**
     * Comes from AndroidModule independently of applicationProvider; the OCR, PDF, TIFF and
     * cleaner wiring use this one, while the blob, barcode file storage and PDF extractor wiring
     * use the application.
     */
    public final Provider<Context> contextProvider;

    /**
     * Most storage and processor wiring takes this provider, so all of them receive the same
     * FileIOProcessor instance within one component.
     */
    public final Provider<FileIOProcessor> provideFileIOProcessorProvider;

    /**
     * Typed as the concrete factory and not wrapped in DoubleCheck, so each get() asks the module
     * again and the component keeps no instance; any sharing is up to the module.
     */
    public final GalleroSdkModule_ProvideDocumentScannerFactoryFactory
            provideDocumentScannerFactoryProvider;

    /**
     * Read by the legacy, draft and document page storages and by every storage processor, so all
     * of them see one settings object.
     */
    public final Provider<PageStorageSettings> providePageStorageSettingsProvider;

    public final Provider<LegacyPageStorage> provideLegacyPageStorageProvider;

    /**
     * Layered over provideFileIOProcessorProvider, so it must be assigned after it.
     */
    public final Provider<ImageFileIOProcessor> provideImageFileIOProcessorProvider;

    /**
     * This is the legacy PageFileStorage type, not the
     * io.gallero.sdk.persistence.page.PageFileStorage held in providePageFileStorageProvider.
     */
    public final Provider<PageFileStorage> provideLegacyPageFileStorageProvider;

    /**
     * Shared by ocrEngineManager() and pdfGeneratorFactory(), which therefore read the same OCR
     * settings object.
     */
    public final Provider<OcrSettings> provideOcrSettingsProvider;

    public final Provider<DraftPageStorage> provideDraftPageStorageProvider;

    public final Provider<DraftPageFileStorage> provideDraftPageFileStorageProvider;

    /**
     * Feeds blobFactory() and blobManger() on each of their calls.
     */
    public final Provider<AssetManager> providesAssetManagerProvider;

    /**
     * Feeds both provideDocumentPageStorageProvider and provideDocumentApi(), so document pages
     * and the API work against one DocumentStorage.
     */
    public final Provider<DocumentStorage> provideDocumentStorageProvider;

    public final Provider<DocumentPageStorage> provideDocumentPageStorageProvider;

    public final Provider<io.gallero.sdk.persistence.page.PageFileStorage> providePageFileStorageProvider;

    /**
     * This holds a ResultStorage from GalleroSdkModule, not the DocumentStorage from
     * SdkStorageModule kept in provideDocumentStorageProvider. The two never share an instance.
     */
    public final Provider<ResultStorage<Object>> provideDocumentStorageProvider2;

    /**
     * Second member of setOfResultStorage(); because it is cached, every set built there holds the
     * same two storage objects.
     */
    public final Provider<ResultStorage<Object>> provideBarcodeScannerUiResultInternalLruStorageProvider;

    public final Provider<IGalleroAnalyticsManager> provideGalleroAnalyticsManagerProvider;

    public final Provider<IGalleroAnalyticsTracker> provideGalleroAnalyticsTrackerProvider;

    /**
     * Only calls DoubleCheck.provider and the factories' create methods, so no module method runs
     * while constructing; objects appear on their first get().
     */
    public DaggerSdkComponent(
            AndroidModule androidModule,
            GalleroSdkModule galleroSdkModule,
            io.gallero.sdk.di.SdkStorageModule sdkStorageModule) {
        this.galleroSdkModule = galleroSdkModule;
        this.applicationProvider =
                DoubleCheck.provider(AndroidModule_ProvidesApplicationFactory.create(androidModule));
        // Assigned after applicationProvider because it reads that field; Java rejects reading a
        // final field before it is definitely assigned, so moving a provider above its inputs
        // would not compile.
        this.sapManagerProvider =
                DoubleCheck.provider(
                        GalleroSdkModule_ProvideSapManagerFactory.create(
                                galleroSdkModule, applicationProvider));
        this.contextProvider =
                DoubleCheck.provider(AndroidModule_ProvidesContextFactory.create(androidModule));
        this.provideFileIOProcessorProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideFileIOProcessorFactory.create(
                                sdkStorageModule));
        // Assigned before the page storage providers below, which pass it into their processor
        // factories.
        this.provideDocumentScannerFactoryProvider =
                GalleroSdkModule_ProvideDocumentScannerFactoryFactory.create(galleroSdkModule);
        this.providePageStorageSettingsProvider =
                DoubleCheck.provider(SdkStorageModule_ProvidePageStorageSettingsFactory.create(sdkStorageModule));
        this.provideLegacyPageStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideLegacyPageStorageFactory.create(
                                sdkStorageModule, providePageStorageSettingsProvider));
        this.provideImageFileIOProcessorProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideImageFileIOProcessorFactory.create(
                                sdkStorageModule, provideFileIOProcessorProvider));
        // The PageStorageProcessor factory built inline here is unscoped and reachable only
        // through this storage's factory; providePageStorageProcessor() does not reuse it and
        // calls the module method on its own.
        this.provideLegacyPageFileStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideLegacyPageFileStorageFactory.create(
                                sdkStorageModule,
                                GalleroSdkModule_ProvidePageStorageProcessorFactory.create(
                                        galleroSdkModule,
                                        provideDocumentScannerFactoryProvider,
                                        provideLegacyPageStorageProvider,
                                        providePageStorageSettingsProvider,
                                        provideImageFileIOProcessorProvider),
                                provideLegacyPageStorageProvider,
                                provideFileIOProcessorProvider));
        this.provideOcrSettingsProvider =
                DoubleCheck.provider(GalleroSdkModule_ProvideOcrSettingsFactory.create(galleroSdkModule));
        this.provideDraftPageStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideDraftPageStorageFactory.create(
                                sdkStorageModule, providePageStorageSettingsProvider));
        // Its processor factory takes both the draft and the legacy page storage, so this must
        // follow provideLegacyPageStorageProvider and provideDraftPageStorageProvider.
        this.provideDraftPageFileStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideDraftPageFileStorageFactory.create(
                                sdkStorageModule,
                                GalleroSdkModule_ProvideDraftPageStorageProcessorFactory.create(
                                        galleroSdkModule,
                                        provideDocumentScannerFactoryProvider,
                                        provideDraftPageStorageProvider,
                                        provideLegacyPageStorageProvider,
                                        providePageStorageSettingsProvider,
                                        provideImageFileIOProcessorProvider),
                                provideDraftPageStorageProvider,
                                provideFileIOProcessorProvider));
        this.providesAssetManagerProvider =
                DoubleCheck.provider(AndroidModule_ProvidesAssetManagerFactory.create(androidModule));
        this.provideDocumentStorageProvider =
                DoubleCheck.provider(
                        SdkStorageModule_ProvideDocumentStorageFactory.create(sdkStorageModule));
        // Needs provideDocumentStorageProvider, which is assigned just above.
        this.provideDocumentPageStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvideDocumentPageStorageFactory.create(
                                sdkStorageModule,
                                providePageStorageSettingsProvider,
                                provideDocumentStorageProvider));
        // Its processor factory takes the plain FileIOProcessor rather than the
        // ImageFileIOProcessor used by the legacy and draft processors.
        this.providePageFileStorageProvider =
                DoubleCheck.provider(
                        io.gallero.sdk.di.SdkStorageModule_ProvidePageFileStorageFactory.create(
                                sdkStorageModule,
                                GalleroSdkModule_ProvideDocumentPageStorageProcessorFactory.create(
                                        galleroSdkModule,
                                        provideDocumentPageStorageProvider,
                                        providePageStorageSettingsProvider,
                                        provideFileIOProcessorProvider),
                                provideDocumentPageStorageProvider,
                                provideFileIOProcessorProvider));
        this.provideDocumentStorageProvider2 =
                DoubleCheck.provider(GalleroSdkModule_ProvideDocumentStorageFactory.create(galleroSdkModule));
        // Cached like the other ResultStorage, so the barcode UI result repository and the
        // document repository work over the same instance.
        this.provideBarcodeScannerUiResultInternalLruStorageProvider =
                DoubleCheck.provider(GalleroSdkModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory.create(galleroSdkModule));
        // Cached, so provideAnalyticsManager() hands the same manager to every caller of this
        // component.
        this.provideGalleroAnalyticsManagerProvider =
                DoubleCheck.provider(GalleroSdkModule_ProvideGalleroAnalyticsManagerFactory.create(galleroSdkModule));
        this.provideGalleroAnalyticsTrackerProvider =
                DoubleCheck.provider(GalleroSdkModule_ProvideGalleroAnalyticsTrackerFactory.create(galleroSdkModule));
    }

    @Override
    public IBarcodeDocumentParserFactory barcodeDocumentParserFactory() {
        // Not cached by the component; each call goes to the module method again.
        return GalleroSdkModule_GalleroBarcodeDocumentParserFactoryFactory.galleroBarcodeDocumentParserFactory(galleroSdkModule);
    }

    @Override
    public IBarcodeScannerFactory barcodeScannerFactory() {
        // Goes straight to the module on every call, with no dependency from the providers.
        return GalleroSdkModule_GalleroBarcodeScannerFactoryFactory.galleroBarcodeScannerFactory(galleroSdkModule);
    }

    @Override
    public BlobFactory blobFactory() {
        // A blob store strategy and a blobs storage are requested from the module on every call;
        // only the application and the asset manager come from cached providers.
        return GalleroSdkModule_ProvideBlobFactoryFactory
                .provideBlobFactory(galleroSdkModule,
                        GalleroSdkModule_ProvideBlobStoreStrategyFactory.provideBlobStoreStrategy(galleroSdkModule, applicationProvider.get()),
                        GalleroSdkModule_ProvideBlobsStorageFactory.provideBlobsStorage(galleroSdkModule),
                        providesAssetManagerProvider.get());
    }

    @Override
    public BlobManager blobManger() {
        // Calls blobFactory() for its factory argument, so each BlobManager receives a BlobFactory
        // requested just for it, plus a blob store strategy from its own module call.
        return GalleroSdkModule_ProvideBlobManagerFactory.provideBlobManager(galleroSdkModule,
                GalleroSdkModule_ProvideBlobStoreStrategyFactory.provideBlobStoreStrategy(galleroSdkModule, applicationProvider.get()),
                providesAssetManagerProvider.get(),
                blobFactory()
        );
    }

    @Override
    public ICheckScannerFactory checkScannerFactory() {
        // The SapManager comes from the cached provider, so every check scanner factory from this
        // component gets the same SapManager.
        return GalleroSdkModule_ProvideCheckScannerFactoryFactory.provideCheckScannerFactory(galleroSdkModule, sapManagerProvider.get());
    }

    @Override
    public Cleaner cleaner() {
        // Takes processors from providePageStorageProcessor() and
        // provideDraftPageStorageProcessor(), which are separate module calls from the processors
        // captured inside the page file storages; the document store strategy is built from the
        // cached Context.
        return GalleroSdkModule_ProvideCleanerFactory.provideCleaner(galleroSdkModule,
                GalleroSdkModule_ProvideDocumentStoreStrategyFactory.provideDocumentStoreStrategy(galleroSdkModule, contextProvider.get()),
                providePageStorageProcessor(),
                provideDraftPageStorageProcessor());
    }

    @Override
    public ICreditCardScannerFactory creditCardScannerFactory() {
        // Built per call through the module, with no provider inputs.
        return GalleroSdkModule_ProvideCreditCardScannerFactoryFactory.provideCreditCardScannerFactory(galleroSdkModule);
    }

    @Override
    public IDocumentDataExtractorFactory documentDataExtractorFactory() {
        return GalleroSdkModule_ProvideDocumentDataExtractorFactoryFactory.provideDocumentDataExtractorFactory(galleroSdkModule);
    }

    @Override
    public IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory() {
        return GalleroSdkModule_ProvideDocumentQualityAnalyzerFactoryFactory.provideDocumentQualityAnalyzerFactory(galleroSdkModule);
    }

    @Override
    public IDocumentScannerFactory documentScannerFactory() {
        // Same module method that provideDocumentScannerFactoryProvider calls on get(); nothing is
        // kept between calls.
        return GalleroSdkModule_ProvideDocumentScannerFactoryFactory.provideDocumentScannerFactory(galleroSdkModule);
    }

    @Override
    public DraftPageProcessor draftPageProcessor() {
        // File I/O and draft page file storage are the cached instances, while the document
        // scanner factory is requested from the module afresh.
        return GalleroSdkModule_ProvideDraftPageProcessorFactory.provideDraftPageProcessor(galleroSdkModule,
                provideFileIOProcessorProvider.get(),
                provideDraftPageFileStorageProvider.get(),
                GalleroSdkModule_ProvideDocumentScannerFactoryFactory.provideDocumentScannerFactory(galleroSdkModule));
    }

    @Override
    public IMcScannerFactory mcScannerFactory() {
        return GalleroSdkModule_ProvideMedicalCertificateScannerFactoryFactory.provideMedicalCertificateScannerFactory(galleroSdkModule);
    }

    @Override
    public IMrzScannerFactory mrzScannerFactory() {
        return GalleroSdkModule_ProvideMrzScannerFactoryFactory.provideMrzScannerFactory(galleroSdkModule);
    }

    @Override
    public OcrEngineManager ocrEngineManager() {
        // Combines cached inputs (Context, SapManager, legacy page file storage, file I/O, OCR
        // settings) with per-call ones: a blob store strategy, a new ImageProcessorBitmapBinarizer
        // given to the module, and a BlobManager from blobManger() with its own BlobFactory.
        return GalleroSdkModule_ProvideOcrEngineManagerFactory.provideOcrEngineManager(galleroSdkModule,
                contextProvider.get(),
                sapManagerProvider.get(),
                GalleroSdkModule_ProvideBlobStoreStrategyFactory.provideBlobStoreStrategy(galleroSdkModule, applicationProvider.get()),
                provideLegacyPageFileStorageProvider.get(),
                provideFileIOProcessorProvider.get(),
                provideOcrSettingsProvider.get(),
                GalleroSdkModule_ProvideBitmapBinarizerFactory.provideBitmapBinarizer(galleroSdkModule, new ImageProcessorBitmapBinarizer()),
                blobManger());
    }

    @Override
    public PageProcessor pageProcessor() {
        // Mirrors draftPageProcessor() but with the legacy page file storage.
        return GalleroSdkModule_ProvidePageProcessorFactory.providePageProcessor(galleroSdkModule,
                provideFileIOProcessorProvider.get(),
                provideLegacyPageFileStorageProvider.get(),
                GalleroSdkModule_ProvideDocumentScannerFactoryFactory.provideDocumentScannerFactory(galleroSdkModule));
    }

    @Override
    public IPdfGeneratorFactory pdfGeneratorFactory() {
        // Requests the document store strategy twice per call, once directly and once for the
        // simple composer; the composer cache, binarizer and BlobManager are also built per call,
        // while Context, file I/O, legacy page storage, SapManager and OCR settings come from
        // cached providers.
        return GalleroSdkModule_ProvidePdfGeneratorFactoryFactory.providePdfGeneratorFactory(galleroSdkModule, 
                contextProvider.get(), 
                provideFileIOProcessorProvider.get(),
                GalleroSdkModule_ProvideDocumentStoreStrategyFactory.provideDocumentStoreStrategy(galleroSdkModule, contextProvider.get()),
                provideLegacyPageFileStorageProvider.get(),
                GalleroSdkModule_ProvideBitmapBinarizerFactory.provideBitmapBinarizer(galleroSdkModule, new ImageProcessorBitmapBinarizer()),
                GalleroSdkModule_ProvideComposerCacheFactory.provideComposerCache(galleroSdkModule, contextProvider.get()),
                GalleroSdkModule_ProvideSimpleComposerFactory.provideSimpleComposer(galleroSdkModule,
                    GalleroSdkModule_ProvideDocumentStoreStrategyFactory.provideDocumentStoreStrategy(galleroSdkModule, contextProvider.get()),
                    provideLegacyPageFileStorageProvider.get(),
                provideFileIOProcessorProvider.get()),
                sapManagerProvider.get(),
                blobManger(),
                provideOcrSettingsProvider.get());
    }

    @Override
    public PdfImagesExtractor pdfImagesExtractor() {
        // Uses the application rather than contextProvider, with the cached file I/O.
        return GalleroSdkModule_ProvidePdfImagesExtractorFactory.providePdfImagesExtractor(galleroSdkModule,
                provideFileIOProcessorProvider.get(),
                applicationProvider.get());
    }

    @Override
    public PdfPagesExtractor pdfPagesExtractor() {
        // Adds the cached legacy page file storage to the same inputs as pdfImagesExtractor().
        return GalleroSdkModule_ProvidePdfPagesExtractorFactory.providePdfPagesExtractor(galleroSdkModule,
                provideLegacyPageFileStorageProvider.get(),
                provideFileIOProcessorProvider.get(),
                applicationProvider.get());
    }

    @Override
    public IGalleroAnalyticsManager provideAnalyticsManager() {
        // Returns the cached manager; two calls give the same object.
        return provideGalleroAnalyticsManagerProvider.get();
    }

    @Override
    public IGalleroAnalyticsTracker provideAnalyticsTracker() {
        // Returns the cached tracker; two calls give the same object.
        return provideGalleroAnalyticsTrackerProvider.get();
    }

    @Override
    public Application provideApplication() {
        return applicationProvider.get();
    }

    @Override
    public BarcodeFileStorage provideBarcodeFileStorage() {
        // A new module call per invocation, built from the cached application.
        return GalleroSdkModule_ProvideBarcodeFileStorageFactory.provideBarcodeFileStorage(galleroSdkModule, applicationProvider.get());
    }

    @Override
    public Context provideContext() {
        return contextProvider.get();
    }

    @Override
    public DocumentApi provideDocumentApi() {
        // Each DocumentApi gets its own repository from provideDocumentRepository(); two calls
        // yield two repositories, yet both wrap the same two cached ResultStorage objects.
        return GalleroSdkModule_ProvideDocumentApiFactory.provideDocumentApi(galleroSdkModule,
                provideDocumentStorageProvider.get(),
                providePageFileStorageProvider.get(),
                provideFileIOProcessorProvider.get(),
                provideDocumentRepository());
    }

    @Override
    public DocumentPageStorage provideDocumentPageStorage() {
        return provideDocumentPageStorageProvider.get();
    }

    @Override
    public DocumentRepository provideDocumentRepository() {
        // The set is rebuilt for each repository, but its members come from cached providers, so
        // every repository sees the same storages.
        return GalleroSdkModule_ProvideDocumentRepositoryFactory.provideDocumentRepository(galleroSdkModule,
                setOfResultStorage());
    }

    @Override
    public DocumentStorage provideDocumentStorage() {
        return provideDocumentStorageProvider.get();
    }

    @Override
    public DraftPageFileStorage provideDraftPageFileStorage() {
        return provideDraftPageFileStorageProvider.get();
    }

    @Override
    public DraftPageStorage provideDraftPageStorage() {
        return provideDraftPageStorageProvider.get();
    }

    @Override
    public DraftPageStorageProcessor provideDraftPageStorageProcessor() {
        // Same inputs as the processor wired into provideDraftPageFileStorageProvider, but reached
        // by a separate module call, so it is not the object that storage holds unless the module
        // caches it.
        return GalleroSdkModule_ProvideDraftPageStorageProcessorFactory.provideDraftPageStorageProcessor(galleroSdkModule,
              GalleroSdkModule_ProvideDocumentScannerFactoryFactory.provideDocumentScannerFactory(galleroSdkModule),
              provideDraftPageStorageProvider.get(),
              provideLegacyPageStorageProvider.get(),
              providePageStorageSettingsProvider.get(),
              provideImageFileIOProcessorProvider.get());
    }

    @Override
    public FileIOProcessor provideFileIOProcessor() {
        return provideFileIOProcessorProvider.get();
    }

    @Override
    public ImageFileIOProcessor provideImageFileIOProcessor() {
        return provideImageFileIOProcessorProvider.get();
    }

    @Override
    public PageFileStorage provideLegacyPageFileStorage() {
        return provideLegacyPageFileStorageProvider.get();
    }

    @Override
    public LegacyPageStorage provideLegacyPageStorage() {
        return provideLegacyPageStorageProvider.get();
    }

    @Override
    public io.gallero.sdk.persistence.page.PageFileStorage providePageFileStorage() {
        return providePageFileStorageProvider.get();
    }

    @Override
    public PageStorageProcessor providePageStorageProcessor() {
        // Same inputs as the processor wired into provideLegacyPageFileStorageProvider, through a
        // separate module call; cleaner() relies on this method.
        return GalleroSdkModule_ProvidePageStorageProcessorFactory.providePageStorageProcessor(galleroSdkModule,
                GalleroSdkModule_ProvideDocumentScannerFactoryFactory.provideDocumentScannerFactory(galleroSdkModule),
                provideLegacyPageStorageProvider.get(),
                providePageStorageSettingsProvider.get(),
                provideImageFileIOProcessorProvider.get());
    }

    @Override
    public PageStorageSettings providePageStorageSettings() {
        return providePageStorageSettingsProvider.get();
    }

    @Override
    public Set resultRepositories() {
        // Wraps one barcode scanner UI result repository in a one-element Collections.singleton
        // set, which is immutable; the repository itself is built per call over the shared
        // storages.
        return Collections.singleton(
                GalleroSdkModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory.provideBarcodeScannerUiResultInternalRepository(
                        galleroSdkModule,
                        setOfResultStorage()));
    }

    @Override
    public SapManager sapManager() {
        return sapManagerProvider.get();
    }

    @Override
    public ITextPatternScannerFactory textPatternScannerFactory() {
        return GalleroSdkModule_ProvideTextPatternScannerFactoryFactory.provideTextPatternScannerFactory(galleroSdkModule);
    }

    @Override
    public TiffGeneratorManager tiffGeneratorManager() {
        // Built per call from the cached Context and file I/O.
        return GalleroSdkModule_ProvideTiffGeneratorManagerFactory.provideTiffGeneratorManager(galleroSdkModule,
                contextProvider.get(),
                provideFileIOProcessorProvider.get());
    }

    @Override
    public IVinScannerFactory vinScannerFactory() {
        // Built per call through the module, with no provider inputs.
        return GalleroSdkModule_ProvideVinScannerFactoryFactory.provideVinScannerFactory(galleroSdkModule);
    }

    /**
     * Sized for two entries, both from cached providers, so every set holds the same two objects;
     * since it is a set, it would hold one element if the module returned the same object for
     * both.
     */
    private Set<ResultStorage<Object>> setOfResultStorage() {
        return SetBuilder.<ResultStorage<Object>>newSetBuilder(2)
                .add(provideDocumentStorageProvider2.get())
                .add(provideBarcodeScannerUiResultInternalLruStorageProvider.get())
                .build();
    }

    /**
     * Builder's constructor is private, so this is how callers obtain a Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Takes the three modules; each is required, and null is rejected at once with
     * NullPointerException.
     */
    public static final class Builder {
        /**
         * Stays null until its setter is called; build() checks for that.
         */
        private AndroidModule androidModule;

        private GalleroSdkModule galleroSdkModule;

        private io.gallero.sdk.di.SdkStorageModule sdkStorageModule;

        private Builder() {
        }

        /**
         * Calling a setter again replaces the module set earlier; each returns this for chaining.
         */
        public Builder androidModule(AndroidModule androidModule) {
            this.androidModule = Preconditions.checkNotNull(androidModule);
            return this;
        }

        public Builder galleroSdkModule(GalleroSdkModule galleroSdkModule) {
            this.galleroSdkModule = Preconditions.checkNotNull(galleroSdkModule);
            return this;
        }

        public Builder sdkStorageModule(io.gallero.sdk.di.SdkStorageModule sdkStorageModule) {
            this.sdkStorageModule = Preconditions.checkNotNull(sdkStorageModule);
            return this;
        }

        /**
         * A module left unset makes build() throw IllegalStateException naming it.
         */
        public SdkComponent build() {
            // Checked in the order android, gallero, storage, so with both the android and storage
            // modules missing, the exception names AndroidModule.
            Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
            Preconditions.checkBuilderRequirement(galleroSdkModule, GalleroSdkModule.class);
            Preconditions.checkBuilderRequirement(sdkStorageModule, io.gallero.sdk.di.SdkStorageModule.class);
            // Each build() makes a new component with its own DoubleCheck caches, so two builds
            // from one Builder share the modules but none of the cached objects.
            return new DaggerSdkComponent(androidModule, galleroSdkModule, sdkStorageModule);
        }
    }
}
