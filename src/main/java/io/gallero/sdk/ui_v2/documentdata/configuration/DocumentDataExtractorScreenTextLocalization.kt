/*
 * Holds every text the document data extractor screen shows, each with an English default, and
 * moves it between a map, JSON and a parcel. The map constructor fills each field from the key of
 * the same name. The JSON constructor flattens its object with toMap and takes that same path, and
 * toJson writes the fields back under those names, so a JSON form read back gives an equal object.
 * Parcelling also goes through the JSON form. The "?…" defaults in
 * DocumentDataExtractorGuidanceStates and DocumentDataExtractorIntroScreenConfiguration name
 * fields of this class, so renaming a field here means changing those strings too.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Texts of the document data extractor screen.
 * 
 * The screen looks each text up by its field name: a configuration string "?name" shows the
 * field `name` of this class.
 */
data class DocumentDataExtractorScreenTextLocalization(
    var topBarTitle: String = "Scan your document",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan your identity document",
    var introScreenTitle: String = "How to scan a document",
    var introScreenText: String = "Place your document within the viewfinder, so that all of it is clearly visible. Its data is read automatically.\n\nPress 'Start Scanning' to begin.",
    var introScreenDoneButton: String = "Start Scanning",
    var completionOverlaySuccessMessage: String = "Scanned successfully",
    var accessibilityDescriptionOpenIntroScreenButton: String = "Open the introduction screen",
    var accessibilityDescriptionIntroScreenDoneButton: String = "Start scanning",
    var accessibilityDescriptionCancelButton: String = "Cancel",
    var accessibilityDescriptionFlashButton: String = "Toggle flash",
    var accessibilityDescriptionZoomButton: String = "Toggle camera zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Tap to grant camera permission",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close screen without granting permission",
    var documentDataExtractorUserGuidanceNoDocumentFound: String = "Scanning for a document...",
    var documentDataExtractorUserGuidanceScanningProgress: String = "Scanning document, please hold still...",
    var documentDataExtractorUserGuidanceTooDark: String = "Too dark. Please turn on a light.",
    var documentDataExtractorUserGuidanceTooSmall: String = "Please move closer to the document.",
    var documentDataExtractorUserGuidanceBadPerspective: String = "Please hold the camera parallel to the document.",
    var documentDataExtractorNoDocumentDetectedAlertTitle: String = "No document detected",
    var documentDataExtractorNoDocumentDetectedAlertSubtitle: String = "Please make sure the whole document is inside the viewfinder.",
    var documentDataExtractorCantProcessDocumentAlertTitle: String = "Document cannot be read",
    var documentDataExtractorCantProcessDocumentAlertSubtitle: String = "Please scan the document again in good light and hold the camera still.",
    var documentDataExtractorScanningTooLongAlertTitle: String = "Scanning takes too long",
    var documentDataExtractorScanningTooLongAlertSubtitle: String = "Please check that the document is supported and fully visible.",
    var documentDataExtractorUnsupportedDocumentAlertTitle: String = "Unsupported document",
    var documentDataExtractorUnsupportedDocumentAlertSubtitle: String = "This type of document is not supported.",
    var documentDataExtractorAlertRetryButton: String = "Retry",
    var documentDataExtractorAlertCloseScannerButton: String = "Close scanner",
    var accessibilityDescriptionRetryButton: String = "Retry",
    var accessibilityDescriptionCloseScannerButton: String = "Close scanner",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Scan your document",
        topBarCancelButton = if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance = if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Scan your identity document",
        introScreenTitle = if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan a document",
        introScreenText = if (source.containsKey("introScreenText")) source["introScreenText"] as String else "Place your document within the viewfinder, so that all of it is clearly visible. Its data is read automatically.\n\nPress 'Start Scanning' to begin.",
        introScreenDoneButton = if (source.containsKey("introScreenDoneButton")) source["introScreenDoneButton"] as String else "Start Scanning",
        completionOverlaySuccessMessage = if (source.containsKey("completionOverlaySuccessMessage")) source["completionOverlaySuccessMessage"] as String else "Scanned successfully",
        accessibilityDescriptionOpenIntroScreenButton = if (source.containsKey("accessibilityDescriptionOpenIntroScreenButton")) source["accessibilityDescriptionOpenIntroScreenButton"] as String else "Open the introduction screen",
        accessibilityDescriptionIntroScreenDoneButton = if (source.containsKey("accessibilityDescriptionIntroScreenDoneButton")) source["accessibilityDescriptionIntroScreenDoneButton"] as String else "Start scanning",
        accessibilityDescriptionCancelButton = if (source.containsKey("accessibilityDescriptionCancelButton")) source["accessibilityDescriptionCancelButton"] as String else "Cancel",
        accessibilityDescriptionFlashButton = if (source.containsKey("accessibilityDescriptionFlashButton")) source["accessibilityDescriptionFlashButton"] as String else "Toggle flash",
        accessibilityDescriptionZoomButton = if (source.containsKey("accessibilityDescriptionZoomButton")) source["accessibilityDescriptionZoomButton"] as String else "Toggle camera zoom",
        accessibilityDescriptionFlipCameraButton = if (source.containsKey("accessibilityDescriptionFlipCameraButton")) source["accessibilityDescriptionFlipCameraButton"] as String else "Flip camera",
        cameraPermissionEnableCameraTitle = if (source.containsKey("cameraPermissionEnableCameraTitle")) source["cameraPermissionEnableCameraTitle"] as String else "Camera permission denied!",
        cameraPermissionEnableCameraExplanation = if (source.containsKey("cameraPermissionEnableCameraExplanation")) source["cameraPermissionEnableCameraExplanation"] as String else "Please allow the usage of the camera to start the scanning process.",
        cameraPermissionEnableCameraButton = if (source.containsKey("cameraPermissionEnableCameraButton")) source["cameraPermissionEnableCameraButton"] as String else "Grant permission",
        cameraPermissionCloseButton = if (source.containsKey("cameraPermissionCloseButton")) source["cameraPermissionCloseButton"] as String else "Close",
        accessibilityDescriptionCameraPermissionEnableCameraButton = if (source.containsKey("accessibilityDescriptionCameraPermissionEnableCameraButton")) source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String else "Tap to grant camera permission",
        accessibilityDescriptionCameraPermissionCloseButton = if (source.containsKey("accessibilityDescriptionCameraPermissionCloseButton")) source["accessibilityDescriptionCameraPermissionCloseButton"] as String else "Close screen without granting permission",
        documentDataExtractorUserGuidanceNoDocumentFound = if (source.containsKey("documentDataExtractorUserGuidanceNoDocumentFound")) source["documentDataExtractorUserGuidanceNoDocumentFound"] as String else "Scanning for a document...",
        documentDataExtractorUserGuidanceScanningProgress = if (source.containsKey("documentDataExtractorUserGuidanceScanningProgress")) source["documentDataExtractorUserGuidanceScanningProgress"] as String else "Scanning document, please hold still...",
        documentDataExtractorUserGuidanceTooDark = if (source.containsKey("documentDataExtractorUserGuidanceTooDark")) source["documentDataExtractorUserGuidanceTooDark"] as String else "Too dark. Please turn on a light.",
        documentDataExtractorUserGuidanceTooSmall = if (source.containsKey("documentDataExtractorUserGuidanceTooSmall")) source["documentDataExtractorUserGuidanceTooSmall"] as String else "Please move closer to the document.",
        documentDataExtractorUserGuidanceBadPerspective = if (source.containsKey("documentDataExtractorUserGuidanceBadPerspective")) source["documentDataExtractorUserGuidanceBadPerspective"] as String else "Please hold the camera parallel to the document.",
        documentDataExtractorNoDocumentDetectedAlertTitle = if (source.containsKey("documentDataExtractorNoDocumentDetectedAlertTitle")) source["documentDataExtractorNoDocumentDetectedAlertTitle"] as String else "No document detected",
        documentDataExtractorNoDocumentDetectedAlertSubtitle = if (source.containsKey("documentDataExtractorNoDocumentDetectedAlertSubtitle")) source["documentDataExtractorNoDocumentDetectedAlertSubtitle"] as String else "Please make sure the whole document is inside the viewfinder.",
        documentDataExtractorCantProcessDocumentAlertTitle = if (source.containsKey("documentDataExtractorCantProcessDocumentAlertTitle")) source["documentDataExtractorCantProcessDocumentAlertTitle"] as String else "Document cannot be read",
        documentDataExtractorCantProcessDocumentAlertSubtitle = if (source.containsKey("documentDataExtractorCantProcessDocumentAlertSubtitle")) source["documentDataExtractorCantProcessDocumentAlertSubtitle"] as String else "Please scan the document again in good light and hold the camera still.",
        documentDataExtractorScanningTooLongAlertTitle = if (source.containsKey("documentDataExtractorScanningTooLongAlertTitle")) source["documentDataExtractorScanningTooLongAlertTitle"] as String else "Scanning takes too long",
        documentDataExtractorScanningTooLongAlertSubtitle = if (source.containsKey("documentDataExtractorScanningTooLongAlertSubtitle")) source["documentDataExtractorScanningTooLongAlertSubtitle"] as String else "Please check that the document is supported and fully visible.",
        documentDataExtractorUnsupportedDocumentAlertTitle = if (source.containsKey("documentDataExtractorUnsupportedDocumentAlertTitle")) source["documentDataExtractorUnsupportedDocumentAlertTitle"] as String else "Unsupported document",
        documentDataExtractorUnsupportedDocumentAlertSubtitle = if (source.containsKey("documentDataExtractorUnsupportedDocumentAlertSubtitle")) source["documentDataExtractorUnsupportedDocumentAlertSubtitle"] as String else "This type of document is not supported.",
        documentDataExtractorAlertRetryButton = if (source.containsKey("documentDataExtractorAlertRetryButton")) source["documentDataExtractorAlertRetryButton"] as String else "Retry",
        documentDataExtractorAlertCloseScannerButton = if (source.containsKey("documentDataExtractorAlertCloseScannerButton")) source["documentDataExtractorAlertCloseScannerButton"] as String else "Close scanner",
        accessibilityDescriptionRetryButton = if (source.containsKey("accessibilityDescriptionRetryButton")) source["accessibilityDescriptionRetryButton"] as String else "Retry",
        accessibilityDescriptionCloseScannerButton = if (source.containsKey("accessibilityDescriptionCloseScannerButton")) source["accessibilityDescriptionCloseScannerButton"] as String else "Close scanner",
    )

    // Lets a host override only some texts: toMap turns the object into a map and the map
    // constructor does the rest. Keys it does not read are ignored, and keys left out keep their
    // defaults. For example, parsing {"topBarTitle":"Scannen"} gives topBarTitle "Scannen", while
    // topBarCancelButton stays "Cancel" and the other thirty-five fields keep their defaults.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Every key here must match the map constructor's key letter for letter. A misspelt key
        // would still be written but dropped on reading, and the field would silently fall back to
        // its default after a parcel round trip.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        // These three intro texts are the ones DocumentDataExtractorIntroScreenConfiguration
        // points at through its "?introScreenTitle", "?introScreenText" and
        // "?introScreenDoneButton" defaults.
        put("introScreenTitle", introScreenTitle)
        // This text holds two line breaks. org.json writes them escaped as \n inside the JSON
        // string and turns them back into real line breaks when parsing, so they survive the
        // parcel unchanged.
        put("introScreenText", introScreenText)
        put("introScreenDoneButton", introScreenDoneButton)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        // This is the field the intro configuration's done button refers to through its
        // "?accessibilityDescriptionIntroScreenDoneButton" default.
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        // The camera-permission group starts here: four visible texts, then the two accessibility
        // descriptions of its buttons.
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        // The permission buttons' accessibility keys come after the permission texts. Key order in
        // this block has no effect on reading, since the map constructor looks up every key by
        // name.
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        // These five guidance keys match, name for name after the "?" prefix, the defaults of
        // DocumentDataExtractorGuidanceStates. The guidance states resolve to these fields unless
        // a host gives them other strings.
        put("documentDataExtractorUserGuidanceNoDocumentFound", documentDataExtractorUserGuidanceNoDocumentFound)
        put("documentDataExtractorUserGuidanceScanningProgress", documentDataExtractorUserGuidanceScanningProgress)
        put("documentDataExtractorUserGuidanceTooDark", documentDataExtractorUserGuidanceTooDark)
        put("documentDataExtractorUserGuidanceTooSmall", documentDataExtractorUserGuidanceTooSmall)
        put("documentDataExtractorUserGuidanceBadPerspective", documentDataExtractorUserGuidanceBadPerspective)
        // Alert texts come in title and subtitle pairs for four cases: no document detected,
        // document cannot be processed, scanning takes too long and unsupported document.
        put("documentDataExtractorNoDocumentDetectedAlertTitle", documentDataExtractorNoDocumentDetectedAlertTitle)
        put("documentDataExtractorNoDocumentDetectedAlertSubtitle", documentDataExtractorNoDocumentDetectedAlertSubtitle)
        put("documentDataExtractorCantProcessDocumentAlertTitle", documentDataExtractorCantProcessDocumentAlertTitle)
        put("documentDataExtractorCantProcessDocumentAlertSubtitle", documentDataExtractorCantProcessDocumentAlertSubtitle)
        put("documentDataExtractorScanningTooLongAlertTitle", documentDataExtractorScanningTooLongAlertTitle)
        // Each alert key is read on its own, so a host may override only a title and keep the
        // default subtitle of the same alert.
        put("documentDataExtractorScanningTooLongAlertSubtitle", documentDataExtractorScanningTooLongAlertSubtitle)
        put("documentDataExtractorUnsupportedDocumentAlertTitle", documentDataExtractorUnsupportedDocumentAlertTitle)
        put("documentDataExtractorUnsupportedDocumentAlertSubtitle", documentDataExtractorUnsupportedDocumentAlertSubtitle)
        // By default the two alert buttons share their wording with the two accessibility
        // descriptions below. Each is still a separate key and can differ.
        put("documentDataExtractorAlertRetryButton", documentDataExtractorAlertRetryButton)
        put("documentDataExtractorAlertCloseScannerButton", documentDataExtractorAlertCloseScannerButton)
        put("accessibilityDescriptionRetryButton", accessibilityDescriptionRetryButton)
        // This is the last key. A new field needs a put here plus an entry in the map constructor
        // and one in clone. Otherwise it is lost on the way through JSON, a parcel or a copy.
        put("accessibilityDescriptionCloseScannerButton", accessibilityDescriptionCloseScannerButton)
    }

    /** A copy whose strings can be reassigned without touching this one (strings themselves are immutable). */
    fun clone(): DocumentDataExtractorScreenTextLocalization = DocumentDataExtractorScreenTextLocalization(
        topBarTitle = topBarTitle,
        topBarCancelButton = topBarCancelButton,
        topUserGuidance = topUserGuidance,
        introScreenTitle = introScreenTitle,
        introScreenText = introScreenText,
        introScreenDoneButton = introScreenDoneButton,
        completionOverlaySuccessMessage = completionOverlaySuccessMessage,
        accessibilityDescriptionOpenIntroScreenButton = accessibilityDescriptionOpenIntroScreenButton,
        accessibilityDescriptionIntroScreenDoneButton = accessibilityDescriptionIntroScreenDoneButton,
        accessibilityDescriptionCancelButton = accessibilityDescriptionCancelButton,
        accessibilityDescriptionFlashButton = accessibilityDescriptionFlashButton,
        accessibilityDescriptionZoomButton = accessibilityDescriptionZoomButton,
        accessibilityDescriptionFlipCameraButton = accessibilityDescriptionFlipCameraButton,
        cameraPermissionEnableCameraTitle = cameraPermissionEnableCameraTitle,
        cameraPermissionEnableCameraExplanation = cameraPermissionEnableCameraExplanation,
        cameraPermissionEnableCameraButton = cameraPermissionEnableCameraButton,
        cameraPermissionCloseButton = cameraPermissionCloseButton,
        accessibilityDescriptionCameraPermissionEnableCameraButton = accessibilityDescriptionCameraPermissionEnableCameraButton,
        accessibilityDescriptionCameraPermissionCloseButton = accessibilityDescriptionCameraPermissionCloseButton,
        documentDataExtractorUserGuidanceNoDocumentFound = documentDataExtractorUserGuidanceNoDocumentFound,
        documentDataExtractorUserGuidanceScanningProgress = documentDataExtractorUserGuidanceScanningProgress,
        documentDataExtractorUserGuidanceTooDark = documentDataExtractorUserGuidanceTooDark,
        documentDataExtractorUserGuidanceTooSmall = documentDataExtractorUserGuidanceTooSmall,
        documentDataExtractorUserGuidanceBadPerspective = documentDataExtractorUserGuidanceBadPerspective,
        documentDataExtractorNoDocumentDetectedAlertTitle = documentDataExtractorNoDocumentDetectedAlertTitle,
        documentDataExtractorNoDocumentDetectedAlertSubtitle = documentDataExtractorNoDocumentDetectedAlertSubtitle,
        documentDataExtractorCantProcessDocumentAlertTitle = documentDataExtractorCantProcessDocumentAlertTitle,
        documentDataExtractorCantProcessDocumentAlertSubtitle = documentDataExtractorCantProcessDocumentAlertSubtitle,
        documentDataExtractorScanningTooLongAlertTitle = documentDataExtractorScanningTooLongAlertTitle,
        documentDataExtractorScanningTooLongAlertSubtitle = documentDataExtractorScanningTooLongAlertSubtitle,
        documentDataExtractorUnsupportedDocumentAlertTitle = documentDataExtractorUnsupportedDocumentAlertTitle,
        documentDataExtractorUnsupportedDocumentAlertSubtitle = documentDataExtractorUnsupportedDocumentAlertSubtitle,
        documentDataExtractorAlertRetryButton = documentDataExtractorAlertRetryButton,
        documentDataExtractorAlertCloseScannerButton = documentDataExtractorAlertCloseScannerButton,
        accessibilityDescriptionRetryButton = accessibilityDescriptionRetryButton,
        accessibilityDescriptionCloseScannerButton = accessibilityDescriptionCloseScannerButton,
    )

    // Returns 0 because the parcel holds only one string and no file descriptors.
    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // All fields travel as one string, so the parcel's layout stays the same when fields are
        // added or removed. The cost is a full JSON encode on write and a parse on read.
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    // Holds the parcel creator and the factory for the default texts.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorScreenTextLocalization> = object : Parcelable.Creator<DocumentDataExtractorScreenTextLocalization> {
            // Reads the one string writeToParcel wrote. The !! throws if that slot holds null,
            // which writeToParcel never writes. Keys missing from the stored JSON take their
            // defaults through the JSON constructor.
            override fun createFromParcel(parcel: Parcel): DocumentDataExtractorScreenTextLocalization = DocumentDataExtractorScreenTextLocalization(JSONObject(parcel.readString()!!))
            // Gives an array of the requested size with every slot null, which the parcel fills
            // when it reads typed arrays.
            override fun newArray(size: Int): Array<DocumentDataExtractorScreenTextLocalization?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = DocumentDataExtractorScreenTextLocalization()
    }
}
