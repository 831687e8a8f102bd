/*
 * Collects SDK setup options through chained builder calls, then applies them in initialize in a
 * fixed order: logger, native libraries, license manager and its error handler, the SDK instance,
 * background blob preparation and TensorFlow setup, performance hints, and image storage
 * encryption. Most builder methods only store a value that initialize reads later;
 * useFileEncryption and usePageStorageSettings instead write into SdkStorageModule at once. Blob
 * preparation and GPU model precompilation are both dispatched onto one shared background thread.
 * The companion's initialized flag, exposed through isInitialized, is raised once the license
 * manager is set up.
 */
package io.gallero.sdk

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PerformanceHintManager
import android.util.Log
import io.gallero.common.util.NativeLogger
import io.gallero.common.util.PerformanceHintSessionAdapter
import io.gallero.common.util.TensorFlowUtils
import io.gallero.sap.IGalleroSDKLicenseErrorHandler
import io.gallero.sdk.blob.BlobFactory
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.documentscanner.DocumentScannerEngineMode
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractorSettings
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.log.DebugLog
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.log.StubLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class GalleroSDKInitializer : SdkInitializer, GalleroSdkInitializerCommonApi<GalleroSDKInitializer> {

    companion object : Initializable {
        /**
         * Lives on the companion, so it is shared by all initializer instances; it is set in
         * initialize and nothing here resets it.
         */
        private var initialized = false
        /**
         * One background thread shared by every instance; blob preparation and GPU precompilation
         * are dispatched onto it, so neither runs on the main thread.
         */
        private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        @JvmStatic
        override fun isInitialized() = initialized
    }

    /**
     * Stays null unless license() is called; it is passed as-is to the license manager in
     * initialize.
     */
    private var license: String? = null
    private var licenseErrorHandler: IGalleroSDKLicenseErrorHandler? = null

    var useLog = false
    var logger: Logger? = null
    private var enableNativeLogging = false
    private var documentDraftExtractor: DocumentDraftExtractor? = null
    private var sdkFilesDirectory: File? = null
    private var prepareOCRLanguagesBlobs = false
    private var ocrBlobsPath: String? = null

    private var allowXnnpackAcceleration: Boolean = true
    private var allowGpuAcceleration: Boolean = true
    private var enablePerformanceHintApi: Boolean = true
    /**
     * Turned on only by precompileGpuMlModels and checked in prepareTensorFlow.
     */
    private var precompileGpuMlModels = false
    internal var precompilingGpuMlModelsCallback: (() -> Unit)? = null

    private var documentScannerEngineMode = DocumentScannerEngineMode.ML
    private var ocrSettings = OcrSettings.Builder().build()
    private var pdfImagesExtractorSettings = PdfImagesExtractorSettings(PdfImagesExtractor.Type.ANDROID_PDF_WRITER)
    private var fileStorageSettings: FileStorageSettings = FileStorageSettings.Builder().useFileEncryption(false).build()

    private val mainScope = MainScope()

    private fun loadNativeLibraries() {
        System.loadLibrary("tflite")
        System.loadLibrary("scanbotsdk")
    }

    private fun prepareBlobs(galleroSDK: GalleroSDK) {
        // mainScope supplies the coroutine scope, but singleThreadDispatcher decides the thread,
        // so the blob work runs in the background.
        mainScope.launch(singleThreadDispatcher) { PrepareBlobsTask(galleroSDK).prepareBlobs() }
    }

    private fun prepareTensorFlow(application: Application) {
        TensorFlowUtils.prepareTensorFlow(allowXnnpackAcceleration, allowGpuAcceleration)
        if (precompileGpuMlModels)
            // Launched only when precompileGpuMlModels() was called; TensorFlow itself is
            // configured synchronously above with the two acceleration flags.
            mainScope.launch(singleThreadDispatcher) { TensorFlowPrecompileCoroutine(application, this@GalleroSDKInitializer) }
    }

    fun allowGpuAcceleration(enable: Boolean): GalleroSDKInitializer {
        allowGpuAcceleration = enable
        return this
    }

    fun allowXnnpackAcceleration(enable: Boolean): GalleroSDKInitializer {
        allowXnnpackAcceleration = enable
        return this
    }

    fun documentDraftExtractor(extractor: DocumentDraftExtractor): GalleroSDKInitializer {
        this.documentDraftExtractor = extractor
        return this
    }

    fun documentScannerEngineMode(type: DocumentScannerEngineMode): GalleroSDKInitializer {
        this.documentScannerEngineMode = type
        return this
    }

    override fun initialize(application: Application): LicenseInfo {
        // Precedence: an explicitly set logger wins; otherwise useLog picks DebugLog or the silent
        // StubLogger. withLogging(false) already stores a StubLogger, so in that case the logger
        // branch is taken.
        val initialLogger = this.logger ?: if (useLog) DebugLog(application) else StubLogger()
        LoggerProvider.setLogger(initialLogger)

        // Loaded after the logger is published but before any native call below; a JNI external
        // function throws UnsatisfiedLinkError if its library is not loaded.
        loadNativeLibraries()
        val currentLogger = LoggerProvider.getLogger()
        if (enableNativeLogging) {
            NativeLogger.setNativeLogger(currentLogger)
        }

        // license is still null here when license() was never called.
        SapSingleton.initializeSapManager(application, license)
        SapSingleton.getInstance().setLicenseErrorHandler(
            SDKLicenseErrorHandlerImpl(licenseErrorHandler, currentLogger)
        )

        // Set before the SDK instance is built and before blobs are ready, and whether or not the
        // license is valid.
        initialized = true

        val galleroSDK = GalleroSDK(
            application,
            GalleroSDK.Configuration(
                ocrBlobsPath,
                sdkFilesDirectory,
                documentDraftExtractor,
                ocrSettings,
                pdfImagesExtractorSettings,
                DocumentScannerConfiguration(
                    documentScannerEngineMode
                )
            )
        )

        // Blob preparation only launches background work, and TensorFlow precompilation too when
        // enabled, so initialize returns before blobs are fetched or models precompiled.
        prepareBlobs(galleroSDK)
        prepareTensorFlow(application)

        val licenseInfo = galleroSDK.licenseInfo
        // The license status message is logged at info level on every initialization, valid or
        // not.
        currentLogger.i(GalleroSDKInitializer::class.java.simpleName, licenseInfo.licenseStatusMessage)

        // PerformanceHintManager exists only from API 31 (S); the as? cast stores null if the
        // service lookup returns nothing or another type.
        if (enablePerformanceHintApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PerformanceHintSessionAdapter.performanceHintManager =
                application.getSystemService(Context.PERFORMANCE_HINT_SERVICE) as? PerformanceHintManager
        }

        // setting the fileIOProcessor as the storage crypting provider of ImageRef
        with(GalleroSDK(application).fileIOProcessor()) {
            // A separate GalleroSDK instance supplies the processor; ImageRef gets it as its
            // storage crypting provider only when it reports encryption in use.
            if (useEncryption) {
                ImageRef.setStorageCryptingProvider(this)
            }
        }

        // Decoders are registered on every call to initialize.
        ImageRef.registerPlatformImageDecoders()

        return licenseInfo
    }

    fun license(application: Application, license: String): GalleroSDKInitializer {
        // Only stored; it takes effect when initialize runs, so calling this after initialize
        // changes nothing.
        this.license = license
        return this
    }
    fun licenseErrorHandler(licenseErrorHandler: IGalleroSDKLicenseErrorHandler): GalleroSDKInitializer {
        this.licenseErrorHandler = licenseErrorHandler
        return this
    }

    /**
     * Inner class, so prepareBlobs reads the outer prepareOCRLanguagesBlobs flag at the moment the
     * task runs.
     */
    inner class PrepareBlobsTask(val galleroSDK: GalleroSDK) {

        private fun cleanupBlob(blobLazySafeGetter: () -> File, isDirectory: Boolean = false) {
            // The getter is called inside the try, so an IOException while resolving the path is
            // swallowed as well as one from deleting; a false result from delete is ignored.
            try {
                val blob = blobLazySafeGetter()
                if (isDirectory) blob.deleteRecursively() else blob.delete()
            } catch (_: IOException) {}
        }

        /**
         * Deletes thirteen files and folders resolved through blobManager, four of them folders
         * removed recursively; each is handled on its own, so one failure doesn't stop the rest.
         */
        private fun cleanupDeprecatedBlobs(blobManager: BlobManager) {
            cleanupBlob(blobManager::documentDetectorModelFile)
            cleanupBlob(blobManager::barcodeBinarizationModelFile)
            cleanupBlob(blobManager::filterPredictionModelFile)
            cleanupBlob(blobManager::barcodeScanningModelFile)
            cleanupBlob(blobManager::mrzCascadeFile)
            cleanupBlob(blobManager::mrzTrainedDataFile)
            cleanupBlob(blobManager::idCardScannerModelsFolderFile, isDirectory = true)
            cleanupBlob(blobManager::textPatternScannerModelsFolderFile, isDirectory = true)
            cleanupBlob(blobManager::dcModelsFolderFile, isDirectory = true)
            cleanupBlob(blobManager::blurEstimatorModelFile)
            cleanupBlob(blobManager::checkDigitPredictionModelFile)
            cleanupBlob(blobManager::banksDataFile)
            cleanupBlob(blobManager::imageProcessorModelsFolderFile, isDirectory = true)}

        fun prepareBlobs() {
            val blobManager = galleroSDK.createBlobManager()
            val blobFactory = galleroSDK.createBlobFactory()
            val logger = LoggerProvider.getLogger()
            // Fetching happens only when OCR language blobs were requested; cleanup runs
            // afterwards either way.
            if (prepareOCRLanguagesBlobs) fetchBlobs(listOf(BlobType.OCR_BLOBS, BlobType.PDF_FONT), blobFactory, blobManager, logger)
            cleanupDeprecatedBlobs(blobManager)
        }

        /**
         * A type whose blob list cannot be built is logged and skipped, and blobs gathered for the
         * other types are still fetched; for example, if PDF_FONT fails, the OCR_BLOBS blobs are
         * still fetched.
         */
        private fun fetchBlobs(types: List<BlobType>, blobFactory: BlobFactory, blobManager: BlobManager, logger: Logger) {
            val blobs = mutableListOf<Blob>()
            types.forEach {
                try {
                    blobs.addAll(blobFactory.getBlobsForType(it))
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.e("PrepareBlobsTask", "Could not fetch $it blobs!")
                }
            }
            fetchBlobs(blobs, blobManager, logger)
        }

        private fun fetchBlobs(blobs: Collection<Blob>, blobManager: BlobManager, logger: Logger) {
            // Each blob is fetched on its own; an IOException is logged with both paths and the
            // loop moves on to the next blob.
            blobs.forEach {
                try {
                    blobManager.fetch(it)
                } catch (e: IOException) {
                    logger.logException(e)
                    logger.e("PrepareBlobsTask", "Could not fetch blob! /n Blob local path: ${it.localPath} /n Blob remote path: ${it.remotePath}")
                }
            }
        }
    }

    fun ocrBlobsPath(application: Application, ocrBlobsPath: String): GalleroSDKInitializer {
        this.ocrBlobsPath = ocrBlobsPath
        return this
    }

    fun pdfImagesExtractorType(type: PdfImagesExtractor.Type): GalleroSDKInitializer {
        // copy keeps every other extractor setting and replaces only the type.
        pdfImagesExtractorSettings = pdfImagesExtractorSettings.copy(extractorType = type)
        return this
    }

    /**
     * Calling this turns precompilation on; the default callback does nothing.
     */
    fun precompileGpuMlModels(precompilingCallback: () -> Unit = {}): GalleroSDKInitializer {
        precompilingGpuMlModelsCallback = precompilingCallback
        precompileGpuMlModels = true
        return this
    }

    fun prepareOCRLanguagesBlobs(prepareOCRLanguagesBlobs: Boolean): GalleroSDKInitializer {
        this.prepareOCRLanguagesBlobs = prepareOCRLanguagesBlobs
        return this
    }

    fun sdkFilesDirectory(application: Application, sdkFilesDirectory:File): GalleroSDKInitializer {
        // Checked right away at configuration time: an existing directory is accepted as-is,
        // otherwise mkdirs must succeed or an IOException is thrown.
        if (!sdkFilesDirectory.exists() && !sdkFilesDirectory.mkdirs()) {
            throw IOException("Can't create custom SDK files directory, please provide the absolute path by using either the File(getFilesDir(), \"custom_dir/path\") or File(getExternalFilesDir(null), \"custom_dir/path\"")
        }
        this.sdkFilesDirectory = sdkFilesDirectory
        return this
    }

    fun useFileEncryption(enableFileEncryption: Boolean, fileIOProcessor: FileIOProcessor? = null): GalleroSDKInitializer {
        // A fresh builder each call, so a processor given by an earlier call is dropped when this
        // one passes none.
        val fileStorageSettingsBuilder = FileStorageSettings.Builder()
            .useFileEncryption(enableFileEncryption)
        if (fileIOProcessor != null) fileStorageSettingsBuilder.useCustomFileIOProcessor(fileIOProcessor)
        this.fileStorageSettings = fileStorageSettingsBuilder.build()
        // Applied to SdkStorageModule immediately rather than during initialize.
        SdkStorageModule.setFileStorageSettings(this.fileStorageSettings)
        return this
    }

    fun useOcrSettings(ocrSettings: OcrSettings): GalleroSDKInitializer {
        this.ocrSettings = ocrSettings
        return this
    }

    fun usePageStorageSettings(pageStorageSettings: PageStorageSettings): GalleroSDKInitializer {
        // Like useFileEncryption, this takes effect immediately, not during initialize.
        SdkStorageModule.setPageStorageSettings(pageStorageSettings)
        return this
    }

    override fun logger(logger: Logger): GalleroSDKInitializer {
        this.logger = logger
        return this
    }

    override fun setPerformanceHintApiEnabled(enabled: Boolean): GalleroSDKInitializer {
        this.enablePerformanceHintApi = enabled
        return this
    }

    override fun withLogging(useLog: Boolean, enableNativeLogging: Boolean): GalleroSDKInitializer {
        // The warning is logged whenever logging is turned on, in any build type.
        if (useLog) {
            Log.w("Gallero SDK", "Logging enabled in non-debug build, consider switching it off")
        }
        this.useLog = useLog
        this.enableNativeLogging = enableNativeLogging
        // Turning logging off replaces any earlier logger with StubLogger, while turning it on
        // keeps an existing one; so logger(x) followed by withLogging(false) ends silent, while
        // the reverse order keeps x.
        if (!useLog) {
            this.logger = StubLogger()
        }
        return this
    }
}
