package io.gallero.sdk

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

import io.gallero.common.Result
import io.gallero.sdk.analytics.IGalleroAnalyticsManager
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScanningSdk
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.di.AndroidModule
import io.gallero.sdk.di.DaggerSdkComponent
import io.gallero.sdk.di.GalleroSdkModule
import io.gallero.sdk.di.SdkComponent
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.docprocessing.legacy.PageProcessor
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.medicalcertificate.MedicalCertificateScanner
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.StorageSpaceAware
import io.gallero.sdk.persistence.StorageSpaceAwareImpl
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.tiff.TiffGeneratorManager
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.vin.VinScanner
import io.gallero.sdk.vin.VinScannerConfiguration

import java.io.File

/**
 * A facade class for the Gallero SDK API surface. This class also contains multiple factory methods for creating API objects.
 */
@Suppress("TooManyFunctions")
open class GalleroSDK : StorageSpaceAware, LicensableSdk, BarcodeScanningSdk {

    companion object {
        /**
         * Process-wide state shared by every GalleroSDK instance. It stays null until a
         * constructor runs with a non-null Configuration, and each such construction replaces the
         * graph seen by all existing instances.
         */
        internal var sdkComponent: SdkComponent? = null

        // Component Extractors
        private fun extractPageProcessor(component: SdkComponent) = component.pageProcessor()
        private fun extractCleaner(component: SdkComponent) = component.cleaner()
        private fun extractPageFileStorage(component: SdkComponent) = component.providePageFileStorage()
        private fun extractPdfImagesExtractor(component: SdkComponent) = component.pdfImagesExtractor()
        private fun extractFileIOProcessor(component: SdkComponent) = component.provideFileIOProcessor()
        private fun extractSapManager(component: SdkComponent) = component.sapManager()
        private fun extractPdfPagesExtractor(component: SdkComponent) = component.pdfPagesExtractor()
        private fun extractTiffGeneratorManager(component: SdkComponent) = component.tiffGeneratorManager()
        /**
         * The factory is called on every access. This facade caches no scanner.
         */
        private fun extractMedicalCertificateScanner(component: SdkComponent) = component.mcScannerFactory().create()
        private fun extractResultRepositories(component: SdkComponent) = component.resultRepositories()
        private fun extractLegacyPageFileStorage(component: SdkComponent) = component.provideLegacyPageFileStorage()
        private fun extractBlobFactory(component: SdkComponent) = component.blobFactory()
        private fun extractBlobManager(component: SdkComponent) = component.blobManger()
        private fun extractBarcodeFileStorage(component: SdkComponent) = component.provideBarcodeFileStorage()
        private fun extractOcrEngineManager(component: SdkComponent) = component.ocrEngineManager()
        /**
         * Read through the SAP manager on every access, so each read reflects the current
         * component rather than a copy taken at construction.
         */
        private fun extractLicenseInfo(component: SdkComponent) = component.sapManager().getLicenseInfo()
        private fun extractDocumentApi(component: SdkComponent) = component.provideDocumentApi()
        private fun extractAnalyticsManager(component: SdkComponent) = component.provideAnalyticsManager()

        // Component Builders
        private fun buildMrzScanner(configuration: MrzScannerConfiguration, component: SdkComponent) =
            component.mrzScannerFactory().create(configuration)
        /**
         * Each builder passes the caller's configuration straight to the component's factory.
         * Nothing here validates or copies it.
         */
        private fun buildBarcodeScanner(configuration: BarcodeScannerConfiguration, component: SdkComponent) =
            component.barcodeScannerFactory().create(configuration)
        private fun buildBarcodeDocumentParser(acceptedFormats: List<BarcodeDocumentFormat>, component: SdkComponent) =
            component.barcodeDocumentParserFactory().create(acceptedFormats)
        private fun buildCheckScanner(configuration: CheckScannerConfiguration, component: SdkComponent) =
            component.checkScannerFactory().create(configuration)
        private fun buildDocumentDataExtractor(configuration: DocumentDataExtractorConfiguration, component: SdkComponent) =
            component.documentDataExtractorFactory().create(configuration)
        private fun buildDocumentQualityAnalyzer(configuration: DocumentQualityAnalyzerConfiguration, component: SdkComponent) =
            component.documentQualityAnalyzerFactory().create(configuration)
        private fun buildDocumentScanner(configuration: DocumentScannerConfiguration, component: SdkComponent) =
            component.documentScannerFactory().create(configuration)
        private fun buildTextPatternScanner(configuration: TextPatternScannerConfiguration, component: SdkComponent) =
            component.textPatternScannerFactory().create(configuration)
        private fun buildVinScanner(configuration: VinScannerConfiguration, component: SdkComponent) =
            component.vinScannerFactory().create(configuration)
        private fun buildCreditCardScanner(configuration: CreditCardScannerConfiguration, component: SdkComponent) =
            component.creditCardScannerFactory().create(configuration)

        // Base function to simplify component usage; fails if the SDK has not been initialized yet
        private fun <T> invokeWithSdkComponent(function: (SdkComponent) -> T): T {
            // Reading the shared field into a local once makes the null check and the call use the
            // same component, even if another construction replaces it in between.
            val component = sdkComponent
                ?: throw IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer for the first SDK initialization.")
            return function(component)
        }
    }

    /**
     * Always assigned in the constructor before anything in it can throw, so the disk-space
     * methods never see it uninitialized on a constructed instance.
     */
    lateinit var storageAware: StorageSpaceAware

    /**
     * documentScannerConfiguration is a var, so it can be changed after the configuration is
     * built. Because this is a data class, that change also alters equals and hashCode.
     */
    data class Configuration(
        /**
         * The path to the folder where the OCR engine data files should be stored.
         */
        val ocrBlobsPath: String?,
        /**
         * The folder where the SDK related files should be stored.
         */
        val sdkFilesDirectory: File?,
        /**
         * Optional custom implementation of the [DocumentDraftExtractor] interface.
         */
        val documentDraftExtractor: DocumentDraftExtractor?,
        /**
         * Customized Ocr Settings.
         */
        val ocrSettings: OcrSettings?,
        /**
         * Customized settings for [PdfImagesExtractor].
         */
        val pdfImagesExtractorSettings: PdfImagesExtractorSettings,

        /**
         * Default Document Scanner configuration
         */
        var documentScannerConfiguration: DocumentScannerConfiguration = DocumentScannerConfiguration()
    )

    internal constructor(
        context: Context,
        configuration: Configuration?
    ) {
        /**
         * Only a non-null configuration builds the dependency graph. All public constructors pass
         * null, so they rely on a component left by an earlier initialization.
         */
        if (configuration != null) {
            sdkComponent = DaggerSdkComponent
                .builder()
                .androidModule(AndroidModule(context.applicationContext as Application))
                .sdkStorageModule(
                    SdkStorageModule(
                        application = context.applicationContext as Application,
                        customSdkFilesPath = configuration.sdkFilesDirectory?.path
                    )
                )
                .galleroSdkModule(
                    GalleroSdkModule(configuration)
                )
                .build()
        }

        /**
         * Built even without a component. With no configuration, or a configuration without
         * sdkFilesDirectory, the path passed is the empty string.
         */
        storageAware = StorageSpaceAwareImpl(context, configuration?.sdkFilesDirectory?.path ?: "")
        /**
         * Resolving the SAP manager here makes construction fail at once with
         * IllegalStateException when no component exists, rather than on the first factory call.
         * storageAware is assigned just above, so it is set before this check can throw.
         */
        invokeWithSdkComponent { extractSapManager(it) }
    }

    /**
     * Every public constructor delegates with a null configuration. The Application, Service and
     * Activity overloads behave exactly like this one.
     */
    constructor(
        context: Context
    ) : this(context, null)

    constructor(
        application: Application
    ) : this(application as Context, null)

    constructor(
        service: Service
    ) : this(service as Context, null)

    constructor(
        activity: Activity
    ) : this(activity as Context, null)

    /**
     * Get the MedicalCertificateScanner interface.
     */
    fun createMedicalCertificateScanner(): Result<MedicalCertificateScanner> = invokeWithSdkComponent { extractMedicalCertificateScanner(it) }

    /**
     * Get the MRZ Scanner interface.
     */
    @JvmOverloads
    fun createMrzScanner(configuration: MrzScannerConfiguration = MrzScannerConfiguration.default()): Result<MrzScanner> = invokeWithSdkComponent {
        buildMrzScanner(configuration, it)
    }

    /**
     * Creates a Barcode Scanner interface.
     */
    override fun createBarcodeScanner(configuration: BarcodeScannerConfiguration): Result<BarcodeScanner> = invokeWithSdkComponent {
        buildBarcodeScanner(configuration, it)
    }

    /**
     * Get the BarcodeDocumentParser interface.
     */
    override fun createBarcodeDocumentParser(
        acceptedFormats: List<BarcodeDocumentFormat>
    ): Result<BarcodeDocumentParser> = invokeWithSdkComponent {
        buildBarcodeDocumentParser(acceptedFormats, it)
    }

    /**
     * Gets the OcrEngineManager interface.
     */
    fun createOcrEngineManager(): OcrEngineManager = invokeWithSdkComponent { extractOcrEngineManager(it) }

    /**
     * Get the CheckScanner interface.
     */
    @JvmOverloads
    fun createCheckScanner(configuration: CheckScannerConfiguration = CheckScannerConfiguration.default()): Result<CheckScanner> = invokeWithSdkComponent {
        buildCheckScanner(configuration, it)
    }

    /**
     * Get the CreditCardScanner interface.
     */
    @JvmOverloads
    fun createCreditCardScanner(
        configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration.default()
    ): Result<CreditCardScanner> = invokeWithSdkComponent {
        buildCreditCardScanner(configuration, it)
    }

    /**
     * Get the DocumentDataExtractor interface.
     */
    @JvmOverloads
    fun createDocumentDataExtractor(
        configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()
    ): Result<DocumentDataExtractor> = invokeWithSdkComponent { buildDocumentDataExtractor(configuration, it) }

    /**
     * Get the DocumentQualityAnalyzer interface.
     */
    @JvmOverloads
    fun createDocumentQualityAnalyzer(
        configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration.default()
    ): Result<DocumentQualityAnalyzer> = invokeWithSdkComponent { buildDocumentQualityAnalyzer(configuration, it) }

    /**
     * Get the DocumentScanner interface.
     */
    @JvmOverloads
    fun createDocumentScanner(
        configuration: DocumentScannerConfiguration = DocumentScannerConfiguration.default()
    ): Result<DocumentScanner> = invokeWithSdkComponent { buildDocumentScanner(configuration, it) }

    /**
     * Get the TextPatternScanner interface.
     */
    @JvmOverloads
    fun createTextPatternScanner(
        configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration.default()
    ): Result<TextPatternScanner> = invokeWithSdkComponent {
        buildTextPatternScanner(configuration, it)
    }

    /**
     * Get the VinScanner interface.
     */
    @JvmOverloads
    fun createVinScanner(
        configuration: VinScannerConfiguration = VinScannerConfiguration.default()
    ): Result<VinScanner> = invokeWithSdkComponent {
        buildVinScanner(configuration, it)
    }

    /**
     * Returns an instance of [PageProcessor].
     * @return PageProcessor
     */
    @Deprecated(
        message = "Use new Document API instead."
    )
    /**
     * Kept for callers of the legacy page pipeline. New code uses documentApi.
     */
    fun createPageProcessor(): PageProcessor = invokeWithSdkComponent { extractPageProcessor(it) }

    @Deprecated(
        message = "This method is deprecated and will be removed in future versions. " +
                "Please use GalleroSDK.documentAPI.deleteAll()"
    )
    /**
     * Deprecated in favour of the Document API's deleteAll.
     */
    fun createCleaner(): Cleaner = invokeWithSdkComponent { extractCleaner(it) }

    /**
     * Unlike the other factories, this reads sdkComponent directly instead of going through
     * invokeWithSdkComponent. A null ocrConfiguration is forwarded to the factory unchanged.
     */
    fun createPdfGenerator(ocrConfiguration: OcrEngineManager.OcrConfig? = null): PdfGenerator = sdkComponent!!.pdfGeneratorFactory().create(ocrConfiguration)

    fun createTiffGeneratorManager(): TiffGeneratorManager = invokeWithSdkComponent { extractTiffGeneratorManager(it) }

    fun createPdfImagesExtractor(): PdfImagesExtractor = invokeWithSdkComponent { extractPdfImagesExtractor(it) }

    fun fileIOProcessor(): FileIOProcessor = invokeWithSdkComponent { extractFileIOProcessor(it) }

    @Deprecated(
        "Use new Document API instead."
    )
    /**
     * Returns the legacy PageFileStorage type, which differs from the pageFileStorage property.
     */
    fun createPageFileStorage(): io.gallero.sdk.persistence.page.legacy.PageFileStorage = invokeWithSdkComponent { extractLegacyPageFileStorage(it) }

    /**
     * @suppress
     */
    fun createPdfPagesExtractor(): PdfPagesExtractor = invokeWithSdkComponent { extractPdfPagesExtractor(it) }

    /**
     * Creates the [BlobFactory] to create [Blob] objects.
     * @return BlobFactory
     */
    fun createBlobFactory(): BlobFactory = invokeWithSdkComponent { extractBlobFactory(it) }

    /**
     * Creates an instance of a [BlobManager].
     */
    fun createBlobManager(): BlobManager = invokeWithSdkComponent { extractBlobManager(it) }

    /**
     * Access to barcode images' storage.
     */
    override fun createBarcodeFileStorage(): BarcodeFileStorage = invokeWithSdkComponent { extractBarcodeFileStorage(it) }

    @Deprecated(
        "Use GalleroSDK.createPageFileStorage()",
        ReplaceWith("createPageFileStorage()")
    )
    /**
     * Resolved from the current component on each read. It returns
     * io.gallero.sdk.persistence.page.PageFileStorage, not the legacy type returned by
     * createPageFileStorage.
     */
    val pageFileStorage: PageFileStorage
        get() = invokeWithSdkComponent { extractPageFileStorage(it) }

    /**
     * Fetched from the component on every read. The result may differ after the component is
     * replaced.
     */
    val analyticsManager: IGalleroAnalyticsManager
        get() = invokeWithSdkComponent { extractAnalyticsManager(it) }

    /**
     * Returns the first repository whose acceptedType equals clazz exactly. A subclass or
     * superclass of the stored type does not match.
     */
    fun <T> resultRepositoryForClass(clazz: Class<T>): ResultRepository<T> {
        // The repository list is fetched once per lookup and scanned in order.
        invokeWithSdkComponent { extractResultRepositories(it) }.forEach {
            // This cast is unchecked. Only the acceptedType comparison below keeps a mismatched
            // repository from being returned.
            val repository = it as ResultRepository<T>
            if (clazz == repository.acceptedType) {
                return repository
            }
        }
        // Also reached when the component provides no repositories at all.
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * Disk-space queries go to storageAware, which is bound to the directory chosen at
     * construction, not to the shared component.
     */
    override fun getAvailableDiskSpace(): Long = storageAware.getAvailableDiskSpace()

    override fun getTotalDiskSpace(): Long = storageAware.getTotalDiskSpace()

    override fun getUsedDiskSpace(): Long = storageAware.getUsedDiskSpace()

    /**
     * Returns information about the license.
     */
    override val licenseInfo: LicenseInfo
        get() = invokeWithSdkComponent { extractLicenseInfo(it) }

    /**
     * Returns the Document API
     */
    val documentApi: DocumentApi
        get() = invokeWithSdkComponent { extractDocumentApi(it) }
}
