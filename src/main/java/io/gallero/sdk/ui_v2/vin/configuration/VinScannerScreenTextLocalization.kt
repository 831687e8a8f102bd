/*
 * Holds each text the VIN scanner screen shows, each starting with an English default, and moves
 * them between maps, JSON and parcels. A map, or a JSONObject turned into one, replaces the
 * default of every key it holds and keeps the default for every key it lacks. toJson writes all
 * fields back under those same keys. Parcelling uses that JSON form: writeToParcel stores one JSON
 * string, and CREATOR parses it back through the JSON constructor. So the map constructor and
 * toJson must stay in step for a text to survive parcelling. Every field is a var, so clone gives
 * an instance whose fields can be reassigned on their own.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Texts of the VIN scanner screen.
 * 
 * The screen looks each text up by its field name: a configuration string "?name" shows the
 * field `name` of this class.
 */
data class VinScannerScreenTextLocalization(
    var topBarTitle: String = "Scan VIN",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Locate the vehicle identification number (VIN)",
    var introScreenTitle: String = "How to scan a VIN",
    var introScreenText: String = "Hold the camera so that the vehicle identification number (VIN), or its barcode, fits into the viewfinder. It is read automatically.\n\nPress 'Start Scanning' to begin.",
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
    var finderViewUserGuidance: String = "Scanning for a VIN...",
    var vinConfirmationAlertTitle: String = "VIN detected!",
    var vinConfirmationAlertCancelButton: String = "Retry",
    var vinConfirmationAlertSubmitButton: String = "Submit",
    var accessibilityDescriptionConfirmationCancelButton: String = "Retry",
    var accessibilityDescriptionConfirmationSubmitButton: String = "Submit",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Scan VIN",
        topBarCancelButton = if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance = if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Locate the vehicle identification number (VIN)",
        introScreenTitle = if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan a VIN",
        introScreenText = if (source.containsKey("introScreenText")) source["introScreenText"] as String else "Hold the camera so that the vehicle identification number (VIN), or its barcode, fits into the viewfinder. It is read automatically.\n\nPress 'Start Scanning' to begin.",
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
        finderViewUserGuidance = if (source.containsKey("finderViewUserGuidance")) source["finderViewUserGuidance"] as String else "Scanning for a VIN...",
        vinConfirmationAlertTitle = if (source.containsKey("vinConfirmationAlertTitle")) source["vinConfirmationAlertTitle"] as String else "VIN detected!",
        vinConfirmationAlertCancelButton = if (source.containsKey("vinConfirmationAlertCancelButton")) source["vinConfirmationAlertCancelButton"] as String else "Retry",
        vinConfirmationAlertSubmitButton = if (source.containsKey("vinConfirmationAlertSubmitButton")) source["vinConfirmationAlertSubmitButton"] as String else "Submit",
        accessibilityDescriptionConfirmationCancelButton = if (source.containsKey("accessibilityDescriptionConfirmationCancelButton")) source["accessibilityDescriptionConfirmationCancelButton"] as String else "Retry",
        accessibilityDescriptionConfirmationSubmitButton = if (source.containsKey("accessibilityDescriptionConfirmationSubmitButton")) source["accessibilityDescriptionConfirmationSubmitButton"] as String else "Submit",
    )

    // Converts the object with toMap and then runs the map constructor, so the casts see whatever
    // toMap yields for each key. An empty object gives all defaults. For example,
    // {"topBarTitle":"VIN"} sets that one title to "VIN" and leaves the other 24 fields at their
    // defaults.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Each key here must be spelled exactly as the map constructor spells it. If a key is
        // renamed on one side only, the text is still written but is never read back. It then
        // silently returns to its default after a parcel round trip.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        put("introScreenTitle", introScreenTitle)
        // This default holds a blank line. JSONObject escapes the line breaks when it builds the
        // string and restores them when it parses it, so the paragraph break survives parcelling.
        put("introScreenText", introScreenText)
        put("introScreenDoneButton", introScreenDoneButton)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        // The accessibility descriptions are stored and read back exactly like the visible texts;
        // nothing here treats them differently.
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        // The camera-permission texts follow the same rule as the rest: a missing key in the
        // source map keeps the English default shown in the constructor.
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        put("finderViewUserGuidance", finderViewUserGuidance)
        // These alert texts can repeat other fields' values, for example "Retry" for both the
        // cancel button and its description. Each one is still its own key, so changing one leaves
        // the other as it was.
        put("vinConfirmationAlertTitle", vinConfirmationAlertTitle)
        put("vinConfirmationAlertCancelButton", vinConfirmationAlertCancelButton)
        put("vinConfirmationAlertSubmitButton", vinConfirmationAlertSubmitButton)
        put("accessibilityDescriptionConfirmationCancelButton", accessibilityDescriptionConfirmationCancelButton)
        // A new text needs four matching edits: a parameter with a default, a branch in the map
        // constructor, a put here and a line in clone. If the put is left out, the field quietly
        // falls back to its default whenever the object is parcelled.
        put("accessibilityDescriptionConfirmationSubmitButton", accessibilityDescriptionConfirmationSubmitButton)
    }

    /** A copy whose strings can be reassigned without touching this one (strings themselves are immutable). */
    fun clone(): VinScannerScreenTextLocalization = VinScannerScreenTextLocalization(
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
        finderViewUserGuidance = finderViewUserGuidance,
        vinConfirmationAlertTitle = vinConfirmationAlertTitle,
        vinConfirmationAlertCancelButton = vinConfirmationAlertCancelButton,
        vinConfirmationAlertSubmitButton = vinConfirmationAlertSubmitButton,
        accessibilityDescriptionConfirmationCancelButton = accessibilityDescriptionConfirmationCancelButton,
        accessibilityDescriptionConfirmationSubmitButton = accessibilityDescriptionConfirmationSubmitButton,
    )

    // Returns 0 because the parcel holds only one string and no file descriptors.
    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Passes the same default ToJsonConfiguration that toJson would use on its own. Only one
        // string is written, so createFromParcel must read exactly one string. If a second value
        // were added here, the reader would need to read it in the same order.
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    // Holds the parcel creator and a factory for a fresh default instance.
    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field on the class, which is where Android's
         * Parcelable machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VinScannerScreenTextLocalization> = object : Parcelable.Creator<VinScannerScreenTextLocalization> {
            // The not-null assertion relies on writeToParcel always writing a non-null JSON
            // string. A parcel holding null would throw NullPointerException, and a malformed
            // string would make the JSONObject constructor throw JSONException.
            override fun createFromParcel(parcel: Parcel): VinScannerScreenTextLocalization = VinScannerScreenTextLocalization(JSONObject(parcel.readString()!!))
            // Used by the framework to size arrays it fills itself. Every slot starts as null, and
            // size 0 gives an empty array.
            override fun newArray(size: Int): Array<VinScannerScreenTextLocalization?> = arrayOfNulls(size)
        }

        /**
         * JvmStatic lets Java callers write VinScannerScreenTextLocalization.default() without
         * going through Companion. Each call builds a new instance with every default, so changing
         * one never affects another.
         */
        @JvmStatic
        fun default() = VinScannerScreenTextLocalization()
    }
}
