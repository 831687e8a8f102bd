/*
 * Gives a host wrapper one static entry point for starting and force-closing the document-side
 * ready-to-use screens, and for routing their activity results back. Each start and force-close
 * call first asks SBDWrapper.getLicenseInfoOrReject for license info and, when it gets some, runs
 * its work through SBWrapper.runFunction; barcode calls go to SBRtuUi instead. Starting a screen
 * builds a holder from the JSON configuration and result delegate, stores it in that screen's
 * field and launches its activity. The host must forward onActivityResult here: the result goes to
 * the holder whose request code matches, and that field is then cleared. Force-closing closes the
 * activity, clears the field and reports success to the delegate.
 */
package io.gallero.sdk_wrapper.document.rtuui

import android.app.Activity
import android.content.Intent

import io.gallero.sdk.ui_v2.barcode.BarcodeScannerActivity
import io.gallero.sdk.ui_v2.check.CheckScannerActivity
import io.gallero.sdk.ui_v2.creditcard.CreditCardScannerActivity
import io.gallero.sdk.ui_v2.document.CroppingActivity
import io.gallero.sdk.ui_v2.document.DocumentScannerActivity
import io.gallero.sdk.ui_v2.documentdata.DocumentDataExtractorActivity
import io.gallero.sdk.ui_v2.mrz.MrzScannerActivity
import io.gallero.sdk.ui_v2.textpattern.TextPatternScannerActivity
import io.gallero.sdk.ui_v2.vin.VinScannerActivity
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.barcode.rtuui.SBRtuUi
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.rtuui.check_recognizer.SBDRtuUiCheckScanner
import io.gallero.sdk_wrapper.document.rtuui.credit_card_scanner.SBDRtuUiCreditCardScanner
import io.gallero.sdk_wrapper.document.rtuui.cropping.SBDRtuUiCroppingScreen
import io.gallero.sdk_wrapper.document.rtuui.document_data_extractor.SBDRtuUiDDE
import io.gallero.sdk_wrapper.document.rtuui.document_scanner.SBDRtuUiDocumentScanner
import io.gallero.sdk_wrapper.document.rtuui.mrz_scanner.SBDRtuUiMrzScanner
import io.gallero.sdk_wrapper.document.rtuui.text_pattern_scanner.SBDRtuUiTextPatternScanner
import io.gallero.sdk_wrapper.document.rtuui.vin_scanner.SBDRtuUiVinScanner
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate

import org.json.JSONObject

object SBDRtuUi {

	/**
	 * One nullable holder per screen kind, shared process-wide because this is an object. Null
	 * means no result is pending for that kind. Launching the same kind again overwrites the
	 * field, so only the latest holder can receive a result.
	 */
	private var documentScanner: SBDRtuUiDocumentScanner? = null
	private var croppingScreen: SBDRtuUiCroppingScreen? = null
	private var mrzScanner: SBDRtuUiMrzScanner? = null
	private var textPatternScanner: SBDRtuUiTextPatternScanner? = null
	private var documentDataExtractor: SBDRtuUiDDE? = null
	private var creditCardScanner: SBDRtuUiCreditCardScanner? = null
	private var checkScanner: SBDRtuUiCheckScanner? = null
	private var vinScanner: SBDRtuUiVinScanner? = null

	/**
	 * The barcode screen has no holder in this object, so both the license check and the close are
	 * handed to SBRtuUi together with the license info.
	 */
	@JvmStatic
	fun forceCloseBarcodeScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBRtuUi.forceCloseBarcodeScanner(activity, licenseInfo, resultDelegate)
		}
	}

	/**
	 * When getLicenseInfoOrReject returns null, the let block is skipped and nothing is closed
	 * here. Otherwise stopCheckScanner runs inside SBWrapper.runFunction. The same shape repeats
	 * for every other force-close method below.
	 */
	@JvmStatic
	fun forceCloseCheckScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopCheckScanner(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseCreditCardScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopCreditCardScanner(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseCroppingScreen(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopCroppingScreen(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseDocumentDataExtractor(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopDocumentDataExtractor(activity, resultDelegate)
			}
		}
	}

	/**
	 * Unlike the other screens, this one goes through stopDocumentScanner, which passes an extra
	 * false argument to DocumentScannerActivity.forceClose.
	 */
	@JvmStatic
	fun forceCloseDocumentScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopDocumentScanner(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseMrzScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopMrzScanner(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseTextPatternScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopTextPatternScanner(activity, resultDelegate)
			}
		}
	}

	@JvmStatic
	fun forceCloseVinScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				stopVinScanner(activity, resultDelegate)
			}
		}
	}

	// Hands the result to the screen that owns the request code; otherwise the barcode RTU UI gets it.
	@JvmStatic
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
		// The checks run in a fixed order and the first match wins. If two live holders ever
		// shared a request code, the document scanner would get the result before the cropping
		// screen, and so on down the list. Returning true tells the caller that the result was
		// consumed.
		if (documentScanner != null && requestCode == documentScanner?.requestCode) {
			documentScanner?.handleActivityResult(resultCode, data)
			// The holder is cleared after handling so that a later result with the same request
			// code is not routed to a finished screen again.
			documentScanner = null
			return true
		}
		if (croppingScreen != null && requestCode == croppingScreen?.requestCode) {
			croppingScreen?.handleActivityResult(resultCode, data)
			croppingScreen = null
			return true
		}
		if (mrzScanner != null && requestCode == mrzScanner?.requestCode) {
			mrzScanner?.handleActivityResult(resultCode, data)
			mrzScanner = null
			return true
		}
		if (textPatternScanner != null && requestCode == textPatternScanner?.requestCode) {
			textPatternScanner?.handleActivityResult(resultCode, data)
			textPatternScanner = null
			return true
		}
		if (documentDataExtractor != null && requestCode == documentDataExtractor?.requestCode) {
			documentDataExtractor?.handleActivityResult(resultCode, data)
			documentDataExtractor = null
			return true
		}
		if (checkScanner != null && requestCode == checkScanner?.requestCode) {
			checkScanner?.handleActivityResult(resultCode, data)
			checkScanner = null
			return true
		}
		if (vinScanner != null && requestCode == vinScanner?.requestCode) {
			vinScanner?.handleActivityResult(resultCode, data)
			vinScanner = null
			return true
		}
		// The credit card holder is checked last, after the VIN scanner, even though its field is
		// declared earlier. The order only matters if request codes collide.
		if (creditCardScanner != null && requestCode == creditCardScanner?.requestCode) {
			creditCardScanner?.handleActivityResult(resultCode, data)
			creditCardScanner = null
			return true
		}
		// This is reached when no holder matches, including after a force-close has already nulled
		// the field. In that case SBRtuUi decides, and its return value is passed back unchanged.
		return SBRtuUi.onActivityResult(requestCode, resultCode, data)
	}

	/**
	 * This is a pure pass-through to SBRtuUi. When the JSON argument is omitted, it is sent as
	 * null.
	 */
	@JvmStatic
	fun onBarcodeItemMapper(
		barcodeItemUUID: String,
		barcodeMappedDataAsJSON: JSONObject? = null
	) = SBRtuUi.onBarcodeItemMapper(barcodeItemUUID, barcodeMappedDataAsJSON)

	/**
	 * The barcode screen is started through SBRtuUi with a fresh
	 * BarcodeScannerActivity.ResultContract, and the optional item-mapping callback is handed on
	 * as given. No holder is stored in this object, so its results reach SBRtuUi through the
	 * fall-through in onActivityResult.
	 */
	@JvmStatic
	fun startBarcodeScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		wrapperMapBarcodeItemCallback: ((JSONObject) -> Unit)? = null
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBRtuUi.startBarcodeScanner(
				activity,
				licenseInfo,
				configurationAsJSON,
				resultDelegate,
				BarcodeScannerActivity.ResultContract(),
				wrapperMapBarcodeItemCallback
			)
		}
	}

	/**
	 * If the license lookup yields null, nothing is launched and no holder is stored. Otherwise
	 * launchCheckScanner runs inside SBWrapper.runFunction. All the start methods below follow
	 * this same shape.
	 */
	@JvmStatic
	fun startCheckScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchCheckScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startCreditCardScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchCreditCardScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startCroppingScreen(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchCroppingScreen(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startDocumentDataExtractor(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchDocumentDataExtractor(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	/**
	 * The configuration JSON is not read here. It is passed unchanged to the
	 * SBDRtuUiDocumentScanner holder, which builds the intent from it.
	 */
	@JvmStatic
	fun startDocumentScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchDocumentScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startMrzScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchMrzScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startTextPatternScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchTextPatternScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	@JvmStatic
	fun startVinScanner(
		activity: Activity,
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate
	) {
		SBDWrapper.getLicenseInfoOrReject(resultDelegate)?.let { licenseInfo ->
			SBWrapper.runFunction(licenseInfo, resultDelegate) {
				launchVinScanner(
					configurationAsJSON,
					resultDelegate,
					activity
				)
			}
		}
	}

	/**
	 * The field is assigned only after also returns, so the holder is stored after
	 * createIntentAndStartActivity has been called on it. If that call throws, the field keeps its
	 * previous value. Every launch method below works the same way.
	 */
	private fun launchCheckScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		checkScanner = SBDRtuUiCheckScanner(configurationAsJSON, resultDelegate).also {
			it.createIntentAndStartActivity(activity)
		}
	}

	private fun launchCreditCardScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		// The stored instance is the same holder that started the activity. This is required
		// because onActivityResult compares against that holder's requestCode.
		creditCardScanner =
			SBDRtuUiCreditCardScanner(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	private fun launchCroppingScreen(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		croppingScreen = SBDRtuUiCroppingScreen(configurationAsJSON, resultDelegate).also {
			it.createIntentAndStartActivity(activity)
		}
	}

	private fun launchDocumentDataExtractor(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		// This launch stores its holder in documentDataExtractor, and onActivityResult checks that
		// field before checkScanner, vinScanner and creditCardScanner.
		documentDataExtractor =
			SBDRtuUiDDE(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	private fun launchDocumentScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		documentScanner =
			SBDRtuUiDocumentScanner(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	private fun launchMrzScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		mrzScanner =
			SBDRtuUiMrzScanner(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	private fun launchTextPatternScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		textPatternScanner =
			SBDRtuUiTextPatternScanner(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	private fun launchVinScanner(
		configurationAsJSON: JSONObject,
		resultDelegate: SBResultDelegate,
		activity: Activity
	) {
		vinScanner =
			SBDRtuUiVinScanner(configurationAsJSON, resultDelegate).also {
				it.createIntentAndStartActivity(activity)
			}
	}

	/**
	 * The steps run in order: close the activity, drop the holder, then report success on the main
	 * thread. Because the field is null afterwards, any result that the closed activity still
	 * delivers falls through to SBRtuUi.onActivityResult instead of reaching this holder.
	 */
	private fun stopCheckScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		CheckScannerActivity.forceClose(activity)
		checkScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	/**
	 * Success is sent whether or not a credit card screen was actually open. This method does not
	 * check creditCardScanner before clearing it.
	 */
	private fun stopCreditCardScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		CreditCardScannerActivity.forceClose(activity)
		creditCardScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	private fun stopCroppingScreen(activity: Activity, resultDelegate: SBResultDelegate) {
		CroppingActivity.forceClose(activity)
		croppingScreen = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	private fun stopDocumentDataExtractor(activity: Activity, resultDelegate: SBResultDelegate) {
		DocumentDataExtractorActivity.forceClose(activity)
		documentDataExtractor = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	private fun stopDocumentScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		// Only this close call passes a second argument, given here as false.
		DocumentScannerActivity.forceClose(activity, false)
		documentScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	private fun stopMrzScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		MrzScannerActivity.forceClose(activity)
		mrzScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	private fun stopTextPatternScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		TextPatternScannerActivity.forceClose(activity)
		textPatternScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}

	/**
	 * This is the last of the stop helpers. Like the others, it clears vinScanner without calling
	 * the holder, so the delegate given at launch gets no result from this path.
	 */
	private fun stopVinScanner(activity: Activity, resultDelegate: SBResultDelegate) {
		VinScannerActivity.forceClose(activity)
		vinScanner = null
		SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
	}
}
