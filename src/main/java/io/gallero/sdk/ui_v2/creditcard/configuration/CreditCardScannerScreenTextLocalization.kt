/*
 * Holds each text of the credit card scanner screen as a mutable string property with an English
 * default, and converts it to and from a string map, JSON and a Parcel. The map constructor is the
 * only reader: the JSON constructor turns its object into a map first, and CREATOR parses the
 * string writeToParcel wrote and then calls the JSON constructor, so all three paths fall back to
 * the same defaults. toJson writes the 25 keys the map constructor reads, and clone copies the
 * same 25 properties. A new text needs all four entries, and its default has to match in the
 * property and in the map fallback.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Texts of the credit card scanner screen.
 * 
 * The screen looks each text up by its field name: a configuration string "?name" shows the
 * field `name` of this class.
 */
data class CreditCardScannerScreenTextLocalization(
    var topBarTitle: String = "Scan your card",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan the front of your card",
    var introScreenTitle: String = "How to scan a credit card",
    var introScreenText: String = "Place the front of your credit card within the viewfinder, so that the card number, the expiry date and the cardholder's name are clearly visible. They are read automatically.\n\nPress 'Start Scanning' to begin.",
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
    var creditCardUserGuidanceNoCardFound: String = "Scanning for a card...",
    var creditCardUserGuidanceScanningProgress: String = "Scanning card, please hold still...",
    var creditCardUserGuidanceTooDark: String = "Too dark. Please turn on a light.",
    var creditCardUserGuidanceTooSmall: String = "Please move closer to the card.",
    var creditCardUserGuidanceBadPerspective: String = "Please hold the camera parallel to the card.",
    var completionOverlayIncompleteDataMessage: String = "Some data could not be read",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Scan your card",
        topBarCancelButton = if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance = if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Scan the front of your card",
        introScreenTitle = if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan a credit card",
        introScreenText = if (source.containsKey("introScreenText")) source["introScreenText"] as String else "Place the front of your credit card within the viewfinder, so that the card number, the expiry date and the cardholder's name are clearly visible. They are read automatically.\n\nPress 'Start Scanning' to begin.",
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
        creditCardUserGuidanceNoCardFound = if (source.containsKey("creditCardUserGuidanceNoCardFound")) source["creditCardUserGuidanceNoCardFound"] as String else "Scanning for a card...",
        creditCardUserGuidanceScanningProgress = if (source.containsKey("creditCardUserGuidanceScanningProgress")) source["creditCardUserGuidanceScanningProgress"] as String else "Scanning card, please hold still...",
        creditCardUserGuidanceTooDark = if (source.containsKey("creditCardUserGuidanceTooDark")) source["creditCardUserGuidanceTooDark"] as String else "Too dark. Please turn on a light.",
        creditCardUserGuidanceTooSmall = if (source.containsKey("creditCardUserGuidanceTooSmall")) source["creditCardUserGuidanceTooSmall"] as String else "Please move closer to the card.",
        creditCardUserGuidanceBadPerspective = if (source.containsKey("creditCardUserGuidanceBadPerspective")) source["creditCardUserGuidanceBadPerspective"] as String else "Please hold the camera parallel to the card.",
        completionOverlayIncompleteDataMessage = if (source.containsKey("completionOverlayIncompleteDataMessage")) source["completionOverlayIncompleteDataMessage"] as String else "Some data could not be read",
    )

    // JSON input follows the map constructor's rules. A key the class does not know is ignored, an
    // absent key keeps its default, and a key holding anything other than a string, null included,
    // throws when it is cast. For example, {"topBarTitle": "Karte"} gives topBarTitle "Karte" and
    // leaves the other 24 texts at their defaults.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Each key is spelt exactly like its property and like the map constructor's key. A key
        // that differed here would write the text where the reader never looks, and the text would
        // come back as the default.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        // The default title of CreditCardScannerIntroScreenConfiguration refers to this text as
        // "?introScreenTitle", so renaming the property breaks that reference.
        put("introScreenTitle", introScreenTitle)
        // The default text contains two line breaks. JSONObject escapes them when the object is
        // turned into a string and restores them when it is parsed, so the paragraph break
        // survives the parcel round trip.
        put("introScreenText", introScreenText)
        // This text and accessibilityDescriptionIntroScreenDoneButton are what the intro
        // configuration's default done button names as "?introScreenDoneButton" and
        // "?accessibilityDescriptionIntroScreenDoneButton".
        put("introScreenDoneButton", introScreenDoneButton)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        // Accessibility descriptions are ordinary keys too. A host that localizes only the visible
        // labels leaves these at their English defaults.
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        // This key is separate from topBarCancelButton, although both default to "Cancel";
        // changing one leaves the other as it is.
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        // An empty string under any of these keys is kept as empty and is not replaced by the
        // default, because only an absent key falls back.
        put("creditCardUserGuidanceNoCardFound", creditCardUserGuidanceNoCardFound)
        put("creditCardUserGuidanceScanningProgress", creditCardUserGuidanceScanningProgress)
        put("creditCardUserGuidanceTooDark", creditCardUserGuidanceTooDark)
        put("creditCardUserGuidanceTooSmall", creditCardUserGuidanceTooSmall)
        put("creditCardUserGuidanceBadPerspective", creditCardUserGuidanceBadPerspective)
        // JSONObject looks values up by key, so the order of these puts has no effect on how the
        // result parses back.
        put("completionOverlayIncompleteDataMessage", completionOverlayIncompleteDataMessage)
    }

    /** A copy whose strings can be reassigned without touching this one (strings themselves are immutable). */
    fun clone(): CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization(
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
        creditCardUserGuidanceNoCardFound = creditCardUserGuidanceNoCardFound,
        creditCardUserGuidanceScanningProgress = creditCardUserGuidanceScanningProgress,
        creditCardUserGuidanceTooDark = creditCardUserGuidanceTooDark,
        creditCardUserGuidanceTooSmall = creditCardUserGuidanceTooSmall,
        creditCardUserGuidanceBadPerspective = creditCardUserGuidanceBadPerspective,
        completionOverlayIncompleteDataMessage = completionOverlayIncompleteDataMessage,
    )

    // Only one JSON string goes into the parcel and no file descriptors, so there are no special
    // contents to report.
    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The whole object becomes one string built with the default ToJsonConfiguration, whatever
        // flags are passed. Since toJson puts all 25 keys, a parcel written here reads back with
        // no defaults filled in.
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardScannerScreenTextLocalization> = object : Parcelable.Creator<CreditCardScannerScreenTextLocalization> {
            // This reverses writeToParcel: it reads the one string, parses it and builds the
            // object through the JSON constructor. The !! throws NullPointerException if the
            // parcel holds a null string at this position, which writeToParcel never writes. A
            // string that is not valid JSON makes JSONObject throw JSONException.
            override fun createFromParcel(parcel: Parcel): CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization(JSONObject(parcel.readString()!!))
            // Parcel uses this for typed array reads; every slot starts as null until
            // createFromParcel fills it.
            override fun newArray(size: Int): Array<CreditCardScannerScreenTextLocalization?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = CreditCardScannerScreenTextLocalization()
    }
}
