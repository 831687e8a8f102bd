/*
 * Gives the document wrapper one access point to SDK services and to a Gson setup with
 * document-specific type adapters. Every service property constructs a fresh GalleroSDK from
 * SBWrapper.application and asks it for a new instance. The only state held here is the lazily
 * built Gson builder and storageImageFormat. getAllScannedDocumentsWithPages walks stored
 * documents through the DocumentApi and flattens them and their pages into JSON rows.
 */
package io.gallero.sdk_wrapper.document

import com.google.gson.GsonBuilder
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.analytics.IGalleroAnalyticsManager
import io.gallero.sdk.barcode.BarcodeDocumentParser
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.docprocessing.DocumentApi
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzer
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.licensing.LicenseInfo
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.Page
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.persistence.CameraImageFormat
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.tiff.TiffGeneratorManager
import io.gallero.sdk.tiffgeneration.UserFieldValue
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.json_helpers.SBDDocumentDataExtractorConfigurationTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDGenericEnumTypeAdapterFactory
import io.gallero.sdk_wrapper.document.json_helpers.SBDLegacyPageSizeTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDLegacyPageTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDOcrPageTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDParametricFilterTypeAdapter
import io.gallero.sdk_wrapper.document.json_helpers.SBDUserFieldValueTypeAdapter
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import kotlin.Lazy
import org.json.JSONException
import org.json.JSONObject

object SBDWrapper {

    const val wrapperVersion = "8.0.1.2"
    /**
     * Built on the first read of gsonBuilder; later reads return the same builder, so the adapters
     * are registered only once.
     */
    private val gsonBuilderLazy: Lazy<GsonBuilder> = lazy {
        createGsonBuilder()
    }

    /**
     * Mutable within the module and starts as JPG.
     */
    internal var storageImageFormat: CameraImageFormat = CameraImageFormat.JPG

    internal val gsonBuilder: GsonBuilder
        get() = gsonBuilderLazy.value

    /**
     * documentApi and analyticsManager each construct a new GalleroSDK on every read before
     * returning its member.
     */
    internal val documentApi: DocumentApi
        get() = galleroSDK.documentApi

    internal val analyticsManager: IGalleroAnalyticsManager
        get() = galleroSDK.analyticsManager


    /**
     * Each access creates a new scanner through a new GalleroSDK. getOrThrow throws if creation
     * failed, so callers must be ready for an exception here.
     */
    internal val checkScanner: CheckScanner
        get() = galleroSDK.createCheckScanner().getOrThrow()

    internal val creditCardScanner: CreditCardScanner
        get() = galleroSDK.createCreditCardScanner().getOrThrow()

    internal val barcodeScanner: BarcodeScanner
        get() = galleroSDK.createBarcodeScanner().getOrThrow()

    internal val barcodeDocumentParser: BarcodeDocumentParser
        get() = galleroSDK.createBarcodeDocumentParser().getOrThrow()

    internal val docDataExtractor: DocumentDataExtractor
        get() = galleroSDK.createDocumentDataExtractor().getOrThrow()

    internal val mrzScanner: MrzScanner
        get() = galleroSDK.createMrzScanner().getOrThrow()

    /**
     * tiffGenerator, pdfGenerator and the other properties without getOrThrow use SDK factories
     * whose return type is the object itself, so there is no result to unwrap.
     */
    internal val tiffGenerator: TiffGeneratorManager
        get() = galleroSDK.createTiffGeneratorManager()

    internal val pdfGenerator: PdfGenerator
        get() = galleroSDK.createPdfGenerator()

    internal fun pdfGeneratorWithOcr(ocrConfig: OcrEngineManager.OcrConfig): PdfGenerator =
        galleroSDK.createPdfGenerator(ocrConfig)

    internal val pdfImagesExtractor: PdfImagesExtractor
        get() = galleroSDK.createPdfImagesExtractor()

    internal val pdfPagesExtractor: PdfPagesExtractor
        get() = galleroSDK.createPdfPagesExtractor()

    internal val documentQualityAnalyzer: DocumentQualityAnalyzer
        get() = galleroSDK.createDocumentQualityAnalyzer().getOrThrow()

    internal val blobManager: BlobManager
        get() = galleroSDK.createBlobManager()

    internal val cleaner: Cleaner
        get() = galleroSDK.createCleaner()

    internal val legacyPageFileStorage: PageFileStorage
        get() = galleroSDK.createPageFileStorage()

    @Suppress("DEPRECATION")
    internal val documentScanner: DocumentScanner
        get() = galleroSDK.createDocumentScanner().getOrThrow()

    internal val ocrEngine: OcrEngineManager
        get() = galleroSDK.createOcrEngineManager()

    private fun createGsonBuilder(): GsonBuilder {

        // Extends the builder returned by SBWrapper.gsonBuilder, since GsonBuilder register calls
        // return that same builder. The legacy Page and Page.Size are written out in full because
        // the imported Page is the OCR page type.
        return SBWrapper.gsonBuilder
            .registerTypeAdapterFactory(SBDGenericEnumTypeAdapterFactory())
            .registerTypeAdapter(
                io.gallero.sdk.persistence.page.legacy.Page.Size::class.java,
                SBDLegacyPageSizeTypeAdapter()
            )
            .registerTypeAdapter(
                ParametricFilter::class.java,
                SBDParametricFilterTypeAdapter()
            )
            .registerTypeAdapter(
                UserFieldValue::class.java,
                SBDUserFieldValueTypeAdapter()
            )
            .registerTypeAdapter(
                io.gallero.sdk.persistence.page.legacy.Page::class.java,
                SBDLegacyPageTypeAdapter()
            )
            .registerTypeAdapter(
                Page::class.java,
                SBDOcrPageTypeAdapter()
            )
            .registerTypeAdapter(
                DocumentDataExtractorConfiguration::class.java,
                SBDDocumentDataExtractorConfigurationTypeAdapter()
            )
    }

    /**
     * A new GalleroSDK is built on every access. Throws ApplicationNotSet until
     * SBWrapper.application has been assigned.
     */
    internal val galleroSDK: GalleroSDK
        get() = run {
            val application = SBWrapper.application ?: throw SBWrapperError.ApplicationNotSet()
            GalleroSDK(application)
        }

    /**
     * Reading licenseInfo constructs a GalleroSDK, so this also fails when no application is set.
     * Any failure is sent to the delegate on the main thread and null is returned, and the caller
     * is expected to stop.
     */
    internal fun getLicenseInfoOrReject(resultDelegate: SBResultDelegate?): LicenseInfo? {
        return runCatching {
            galleroSDK.licenseInfo
        }.onFailure {
            resultDelegate?.sendFailureOnMainThread(it)
        }.getOrNull()
    }

    /**
     * JSONObject.put throws JSONException for values it rejects, such as non-finite numbers, and
     * this is declared for Java callers.
     */
    @Throws(JSONException::class)
    fun getAllScannedDocumentsWithPages(): List<JSONObject> {
        // With a null delegate, a license lookup failure yields an empty list instead of a
        // reported error; an invalid license gives the same empty result.
        val licenseInfo = getLicenseInfoOrReject(null) ?: return emptyList()
        if (licenseInfo.isValid.not()) return emptyList()
        val documentsDataList: MutableList<JSONObject> = mutableListOf()
        // Storage errors from storedDocumentIds and loadDocument escape through getOrThrow as
        // exceptions, unlike the license checks above.
        documentApi.storedDocumentIds().getOrThrow().forEach { documentId ->
            // the draft document is not listed
            if (documentId == "_draft_document_uuid_") return@forEach
            // Each document adds one row holding only its UUID, then one row per page. For
            // example, a document with two pages adds three entries: the document row, then rows
            // with pageIndex 0 and 1.
            JSONObject().apply {
                put("documentUuid", documentId)
                documentsDataList.add(this)
            }
            val document = documentApi.loadDocument(documentId).getOrThrow()
            document.pages.forEachIndexed { pageIndex, page ->
                JSONObject().apply {
                    put("documentUuid", documentId)
                    put("pageUuid", page.uuid)
                    put("pageIndex", pageIndex)
                    put("originalImageUri", page.originalFileUri)
                    put("documentImageUri", page.documentPreviewFileUri)
                    documentsDataList.add(this)
                }
            }
        }
        return documentsDataList
    }

}
