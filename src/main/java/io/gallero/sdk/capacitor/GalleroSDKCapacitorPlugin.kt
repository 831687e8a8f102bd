/*
 * Exposes the wrapper's scanning, document, image, PDF/TIFF, OCR, license and analytics operations
 * to JavaScript as a Capacitor plugin. Most methods are one-line pass-throughs that forward the
 * call's JSON data and receive their outcome through a per-call delegate. Screens from SBDRtuUi
 * open on the plugin's activity, and activity results reaching this plugin are offered first to
 * SBDRtuUi.onActivityResult. Two kept-alive calls are held as state: one receives analytics events
 * until it is replaced or removed, and the other receives barcode items for mapping on the JS
 * side. The mapper call must be registered before startBarcodeScanner, and JS answers each item
 * through onBarcodeItemMapper.
 */
package io.gallero.sdk.capacitor

import android.app.Application
import android.content.Intent

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

import io.gallero.sdk_wrapper.document.operations.analytics.SBDAnalytics
import io.gallero.sdk_wrapper.document.operations.barcode.detection.SBDBarcodesDetection
import io.gallero.sdk_wrapper.document.operations.barcode.parsing.SBDBarcodeDocumentParser
import io.gallero.sdk_wrapper.document.operations.doc_analyzer.SBDDocumentQualityAnalyzer
import io.gallero.sdk_wrapper.document.operations.doc_data_extractor.SBDDocumentDataExtractor
import io.gallero.sdk_wrapper.document.operations.doc_detection.SBDDocumentDetection
import io.gallero.sdk_wrapper.document.operations.document.SBDDocument
import io.gallero.sdk_wrapper.document.operations.image_filters.SBDImageFilters
import io.gallero.sdk_wrapper.document.operations.image_operations.SBDImageOperations
import io.gallero.sdk_wrapper.document.operations.legacy_page.SBDLegacyPage
import io.gallero.sdk_wrapper.document.operations.license.SBDLicenseOperations
import io.gallero.sdk_wrapper.document.operations.mock.SBDMock
import io.gallero.sdk_wrapper.document.operations.ocr.SBDOcr
import io.gallero.sdk_wrapper.document.operations.pdf.SBDPdf
import io.gallero.sdk_wrapper.document.operations.pdf_extraction.SBDExtractFromPdf
import io.gallero.sdk_wrapper.document.operations.recognizers.check.SBDCheckRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.credit_card.SBDCreditCardRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.doc_data_extractor.SBDDocDataExtractorRecognizer
import io.gallero.sdk_wrapper.document.operations.recognizers.mrz.SBDMrzRecognizer
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.document.operations.tif.SBDTiff
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUi

import org.json.JSONObject

/**
 * Capacitor routes activity results carrying these request codes to this plugin's
 * handleOnActivityResult. 280302 is the only code that method treats specially.
 */
@CapacitorPlugin(
  name = "GalleroSDKCapacitor",
  requestCodes = [
    280400,
    280403,
    280406,
    280407,
    280409,
    280412,
    280413,
    280414,
    280302,
  ]
)
/**
 * Bridges each JS method to a wrapper operation. Every method binds a fresh
 * GalleroSDKPluginResultDelegate to its own call, so each result or error goes back to the call
 * that started it.
 */
class GalleroSDKCapacitorPlugin : Plugin() {

  /**
   * Builds the key for a barcode item from text, then the UPC/EAN extension, then an underscore
   * and the format. For example, text "123", extension "45" and format "F" give "12345_F". All
   * three keys must be present, because JSONObject.getString throws JSONException on a missing
   * one.
   */
  private fun barcodeItemUuid(barcodeItem: JSONObject): String {
    return  barcodeItem.getString("text") + barcodeItem.getString("upcEanExtension") + "_" + barcodeItem.getString("format")
  }

  @PluginMethod
  fun initialize(call: PluginCall) {
    // call.data is passed whole as the setup configuration. The application context is cast to
    // Application because initializeSdk takes an Application.
    SBDSetupOperations.initializeSdk(context.applicationContext as Application, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun getLicenseInfo(call: PluginCall) {
    // Takes no input, and any data on the call is ignored. The same holds for getOcrConfigs,
    // cleanupStorage, getStoredDocumentUuids, deleteAllDocuments, removeAllLegacyPages,
    // makeSnapshot and imageRefReleaseAll.
    SBDLicenseOperations.getLicenseInfo(GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun getOcrConfigs(call: PluginCall) {
    SBDOcr.getConfigs(GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun cleanupStorage(call: PluginCall) {
    SBDSetupOperations.cleanup(GalleroSDKPluginResultDelegate(call))
  }

  /**
   * RETURN_CALLBACK lets this single JS call receive many results, one per analytics event.
   */
  @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
  fun setAnalyticsServiceCallback(call: PluginCall) {
    // Only one listener call is kept. Any previous call is released from the bridge before the new
    // call replaces it, so calling this twice leaves only the latest subscriber receiving events.
    analyticsServicePluginCall?.release(bridge)
    analyticsServicePluginCall = null

    // Keep-alive stops Capacitor from discarding the call after its first resolve. Every event
    // after the first depends on this.
    call.setKeepAlive(true)
    analyticsServicePluginCall = call

    // The listener reads the field when each event arrives instead of capturing call. After
    // removeAnalyticsServiceCallback clears the field, a late event is dropped by the null-safe
    // access.
    SBDAnalytics.subscribe(GalleroSDKPluginResultDelegate(call)) { eventAsJson ->
      analyticsServicePluginCall?.resolve(JSObject.fromJSONObject(eventAsJson))
    }
  }

  @PluginMethod
  fun removeAnalyticsServiceCallback(call: PluginCall) {
    // A null listener unsubscribes from SBDAnalytics, and the outcome of that goes to this removal
    // call. Only after that is the stored listener call released and cleared.
    SBDAnalytics.subscribe(GalleroSDKPluginResultDelegate(call), null)
    analyticsServicePluginCall?.release(bridge)
    analyticsServicePluginCall = null
  }

  @PluginMethod
  fun fenriZo(call: PluginCall) {
    SBDMock.camera(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun scanBarcodesFromImage(call: PluginCall) {
    SBDBarcodesDetection.detectOnImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun scanBarcodesFromPdf(call: PluginCall) {
    SBDBarcodesDetection.detectOnPdf(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun parseBarcodeDocument(call: PluginCall) {
    SBDBarcodeDocumentParser.parseDocument(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startBarcodeScanner(pluginCall: PluginCall) {
    // Whether items are mapped is decided once, when the scanner starts. A mapper registered after
    // the scanner has opened is not used for that scan.
    if (barcodeItemMapperPluginCall != null) {
      SBDRtuUi.startBarcodeScanner(
        activity,
        pluginCall.data,
        GalleroSDKPluginResultDelegate(pluginCall)
      ) { barcodeItem: JSONObject ->
        val pluginCall = barcodeItemMapperPluginCall

        // The field is read again into a local that shadows the parameter, because the mapper call
        // may be cleared while the scanner runs. The local also allows the smart cast.
        if (pluginCall != null) {
          // Each item goes to the mapper call as JSON. The JS side replies through
          // onBarcodeItemMapper, keyed by barcodeItemUuid.
          pluginCall.resolve(JSObject.fromJSONObject(barcodeItem))
        } else {
          // When the mapper call has gone, the item is answered right away with only its key and
          // no mapped data.
          SBDRtuUi.onBarcodeItemMapper(barcodeItemUuid(barcodeItem))
        }
      }
    } else {
      // With no mapper registered, the scanner starts with no item callback at all.
      SBDRtuUi.startBarcodeScanner(
        activity,
        pluginCall.data,
        GalleroSDKPluginResultDelegate(pluginCall)
      )
    }
  }

  @PluginMethod
  fun scanCheckFromImage(call: PluginCall) {
    SBDCheckRecognizer.recognize(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startCheckScanner(call: PluginCall) {
    // Like the other SBDRtuUi screens here, this opens on the plugin's activity. Its activity
    // result returns through handleOnActivityResult.
    SBDRtuUi.startCheckScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun scanCreditCardFromImage(call: PluginCall) {
    SBDCreditCardRecognizer.recognize(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startCreditCardScanner(call: PluginCall) {
    SBDRtuUi.startCreditCardScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun createDocumentFromImages(call: PluginCall) {
    SBDDocument.createFromImages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun createDocumentFromLegacyPages(call: PluginCall) {
    SBDDocument.createFromLegacyPages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun createDocumentFromPdf(call: PluginCall) {
    SBDDocument.createFromPDF(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun documentExists(call: PluginCall) {
    SBDDocument.exists(call.data, GalleroSDKPluginResultDelegate(call))

  }
  @PluginMethod
  fun loadDocument(call: PluginCall) {
    SBDDocument.load(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun getStoredDocumentUuids(call: PluginCall) {
    SBDDocument.storedIDs(GalleroSDKPluginResultDelegate(call))
  }
  @PluginMethod
  fun cloneDocument(call: PluginCall) {
    SBDDocument.clone(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun deleteDocument(call: PluginCall) {
    SBDDocument.delete(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun deleteAllDocuments(call: PluginCall) {
    SBDDocument.deleteAll(GalleroSDKPluginResultDelegate(call))
  }


  @PluginMethod
  fun addPages(call: PluginCall) {
    SBDDocument.addPages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun movePage(call: PluginCall) {
    SBDDocument.movePage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun modifyPage(call: PluginCall) {
    SBDDocument.modifyPage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun removePagesFromDocument(call: PluginCall) {
    SBDDocument.removePages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun removeAllPages(call: PluginCall) {
    SBDDocument.removeAllPages(call.data, GalleroSDKPluginResultDelegate(call))
  }


  @PluginMethod
  fun scanDocumentFromImage(call: PluginCall) {
    SBDDocumentDetection.scanFromImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun analyzeDocumentQualityOnImage(call: PluginCall) {
    SBDDocumentQualityAnalyzer.analyzeOnImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startDocumentScanner(call: PluginCall) {
    SBDRtuUi.startDocumentScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startCroppingScreen(call: PluginCall) {
    SBDRtuUi.startCroppingScreen(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun removeLegacyPage(call: PluginCall) {
    SBDLegacyPage.removePage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun removeAllLegacyPages(call: PluginCall) {
    SBDLegacyPage.removeAllPages(GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun setDocumentImageOnLegacyPage(call: PluginCall) {
    SBDLegacyPage.setDocumentImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun refreshImageUrisOnLegacyPage(call: PluginCall) {
    SBDLegacyPage.refreshImageUris(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun extractDocumentDataFromImage(call: PluginCall) {
    SBDDocDataExtractorRecognizer.recognize(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun verifyDocument(call: PluginCall) {
    // Unlike its neighbours, this passes only the documentParts array, converted to a list,
    // instead of the whole call data.
    SBDDocumentDataExtractor.verifyDocument(call.getArray("documentParts").toList(), GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startDDEScreen(call: PluginCall) {
    SBDRtuUi.startDocumentDataExtractor(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun scanMrzFromImage(call: PluginCall) {
    SBDMrzRecognizer.recognize(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startMrzScanner(call: PluginCall) {
    SBDRtuUi.startMrzScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startTextPatternScanner(call: PluginCall) {
    SBDRtuUi.startTextPatternScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun startVinScanner(call: PluginCall) {
    SBDRtuUi.startVinScanner(activity, call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun readImageData(call: PluginCall) {
    SBDImageOperations.getImageData(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun rotateImage(call: PluginCall) {
    SBDImageOperations.rotateImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun rotateImageFile(call: PluginCall) {
    SBDImageOperations.rotateImageFile(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun applyFiltersOnImage(call: PluginCall) {
    SBDImageFilters.applyFiltersOnImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun applyFiltersOnImageFile(call: PluginCall) {
    SBDImageFilters.applyFiltersOnImageFile(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun resizeImage(call: PluginCall) {
    SBDImageOperations.resizeImage(call.data, GalleroSDKPluginResultDelegate(call))
  }


  @PluginMethod
  fun resizeImageFile(call: PluginCall) {
    SBDImageOperations.resizeImageFile(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun cropImage(call: PluginCall) {
    SBDImageOperations.cropImage(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun cropImageFile(call: PluginCall) {
    SBDImageOperations.cropImageFile(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun generatePdfFromImages(call: PluginCall) {
    SBDPdf.generateFromImages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun generatePdfFromDocument(call: PluginCall) {
    SBDPdf.createFromDocument(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun generateTiffFromImages(call: PluginCall) {
    SBDTiff.generateFromImages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun generateTiffFromDocument(call: PluginCall) {
    SBDTiff.createFromDocument(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun extractImageFilesFromPdf(call: PluginCall) {
    SBDExtractFromPdf.extractImages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun recognizeOcrOnImages(call: PluginCall) {
    SBDOcr.recognizeOnImages(call.data, GalleroSDKPluginResultDelegate(call))
  }

  @PluginMethod
  fun recognizeOcrOnDocument(call: PluginCall) {
    SBDOcr.recognizeOnDocument(call.data, GalleroSDKPluginResultDelegate(call))
  }

  /**
   * The imageRef methods forward call data unchanged to SBDImageOperations. The exceptions are
   * makeSnapshot and imageRefReleaseAll, which take no input.
   */
  @PluginMethod
  fun imageRefSerialize(pluginCall: PluginCall) {
    SBDImageOperations.imageRefSerialize(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefDeserialize(pluginCall: PluginCall) {
    SBDImageOperations.imageRefDeserialize(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefFromImageFileUri(pluginCall: PluginCall) {
    SBDImageOperations.imageRefFromImageFileUri(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefFromEncodedBuffer(pluginCall: PluginCall) {
    SBDImageOperations.imageRefFromEncodedBuffer(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefHibernate(pluginCall: PluginCall) {
    SBDImageOperations.imageRefHibernate(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefClear(pluginCall: PluginCall) {
    SBDImageOperations.imageRefClear(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefInfo(pluginCall: PluginCall) {
    SBDImageOperations.imageRefInfo(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefSaveImage(pluginCall: PluginCall) {
    SBDImageOperations.imageRefSaveImage(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefEncodeImage(pluginCall: PluginCall) {
    SBDImageOperations.imageRefEncodeImage(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefRelease(pluginCall: PluginCall) {
    SBDImageOperations.imageRefRelease(pluginCall.data, GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun makeSnapshot(pluginCall: PluginCall) {
    SBDImageOperations.makeSnapshot(GalleroSDKPluginResultDelegate(pluginCall))
  }

  @PluginMethod
  fun imageRefReleaseAll(pluginCall: PluginCall) {
    SBDImageOperations.releaseAllImageRefs(GalleroSDKPluginResultDelegate(pluginCall))
  }

  /**
   * Kept-alive call that receives analytics events. It is set only by setAnalyticsServiceCallback,
   * and cleared by that method or by removeAnalyticsServiceCallback.
   */
  private var analyticsServicePluginCall: PluginCall? = null
  /**
   * Kept-alive call that receives barcode items for mapping. A new registration overwrites it. It
   * is released and cleared only when SBDRtuUi consumes a result with request code 280302.
   */
  private var barcodeItemMapperPluginCall: PluginCall? = null

  /**
   * RETURN_NONE means this call gets no reply of its own. It is kept only so that
   * startBarcodeScanner can resolve items on it later.
   */
  @PluginMethod(returnType = PluginMethod.RETURN_NONE)
  fun registerBarcodeItemMapperCallback(pluginCall: PluginCall) {
    // Keep-alive lets the same call be resolved once per scanned item.
    pluginCall.setKeepAlive(true)
    barcodeItemMapperPluginCall = pluginCall
  }

  @PluginMethod(returnType = PluginMethod.RETURN_NONE)
  fun onBarcodeItemMapper(pluginCall: PluginCall) {
    // barcodeMappedData may be absent, in which case null is passed to SBDRtuUi.
    val barcodeMappedData = pluginCall.getObject("barcodeMappedData")
    // barcodeItemUuid is required: when it is missing, !! throws NullPointerException. The call is
    // never resolved, which matches RETURN_NONE.
    val uuid = pluginCall.getString("barcodeItemUuid")!!

    SBDRtuUi.onBarcodeItemMapper(uuid, barcodeMappedData)
  }

  override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A true result means SBDRtuUi consumed the result. Only results it did not consume fall
    // through to Capacitor's default handling.
    if (SBDRtuUi.onActivityResult(requestCode, resultCode, data)) {
      // The barcode scanner has finished, so the item mapper callback is released
      if (requestCode == 280302) {
        // After the release and clear, later barcode scans start without a mapper until JS
        // registers again.
        barcodeItemMapperPluginCall?.release(bridge)
        barcodeItemMapperPluginCall = null
      }
      return
    }
    super.handleOnActivityResult(requestCode, resultCode, data)
  }
}
