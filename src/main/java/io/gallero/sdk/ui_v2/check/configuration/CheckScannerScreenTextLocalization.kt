/*
 * Holds the 32 texts of the check scanner screen as mutable string fields, each with an English
 * default, and converts them between a Kotlin object, a JSONObject or string-keyed map, and an
 * Android Parcel. Reading runs from the JSON constructor through toMap into the map constructor,
 * which takes each field from its same-named key or falls back to its default; toJson writes one
 * entry per field. Parceling reuses this path, so the JSON key set is the whole wire format.
 * Strings such as "?checkUserGuidanceTooDark" in CheckScannerGuidanceStates and
 * "?introScreenTitle" in CheckScannerIntroScreenConfiguration name fields here, so renaming a
 * field must follow them too.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Texts of the check scanner screen.
 * 
 * The screen looks each text up by its field name: a configuration string "?name" shows the
 * field `name` of this class.
 */
data class CheckScannerScreenTextLocalization(
    var topBarTitle: String = "Scan your check",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan the front of your check",
    var introScreenTitle: String = "How to scan a check",
    var introScreenText: String = "Place the front of the check within the viewfinder, so that its MICR line at the bottom is clearly visible. The check is read automatically.\n\nPress 'Start Scanning' to begin.",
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
    var checkUserGuidanceNoCheckFound: String = "Scanning for a check...",
    var checkUserGuidanceScanningProgress: String = "Scanning check, please hold still...",
    var checkUserGuidanceTooDark: String = "Too dark. Please turn on a light.",
    var checkUserGuidanceTooSmall: String = "Please move closer to the check.",
    var checkUserGuidanceBadPerspective: String = "Please hold the camera parallel to the check.",
    var checkNoCheckDetectedAlertTitle: String = "No check detected",
    var checkNoCheckDetectedAlertSubtitle: String = "Please make sure the whole check, with its MICR line, is inside the viewfinder.",
    var checkImageNotGoodAlertTitle: String = "Image quality too low",
    var checkImageNotGoodAlertSubtitle: String = "Please scan the check again in good light and hold the camera still.",
    var checkAlertRetryButton: String = "Retry",
    var checkAlertCloseScannerButton: String = "Close scanner",
    var accessibilityDescriptionRetryButton: String = "Retry",
    var accessibilityDescriptionCloseScannerButton: String = "Close scanner",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        topBarTitle = if (source.containsKey("topBarTitle")) source["topBarTitle"] as String else "Scan your check",
        topBarCancelButton = if (source.containsKey("topBarCancelButton")) source["topBarCancelButton"] as String else "Cancel",
        topUserGuidance = if (source.containsKey("topUserGuidance")) source["topUserGuidance"] as String else "Scan the front of your check",
        introScreenTitle = if (source.containsKey("introScreenTitle")) source["introScreenTitle"] as String else "How to scan a check",
        introScreenText = if (source.containsKey("introScreenText")) source["introScreenText"] as String else "Place the front of the check within the viewfinder, so that its MICR line at the bottom is clearly visible. The check is read automatically.\n\nPress 'Start Scanning' to begin.",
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
        checkUserGuidanceNoCheckFound = if (source.containsKey("checkUserGuidanceNoCheckFound")) source["checkUserGuidanceNoCheckFound"] as String else "Scanning for a check...",
        checkUserGuidanceScanningProgress = if (source.containsKey("checkUserGuidanceScanningProgress")) source["checkUserGuidanceScanningProgress"] as String else "Scanning check, please hold still...",
        checkUserGuidanceTooDark = if (source.containsKey("checkUserGuidanceTooDark")) source["checkUserGuidanceTooDark"] as String else "Too dark. Please turn on a light.",
        checkUserGuidanceTooSmall = if (source.containsKey("checkUserGuidanceTooSmall")) source["checkUserGuidanceTooSmall"] as String else "Please move closer to the check.",
        checkUserGuidanceBadPerspective = if (source.containsKey("checkUserGuidanceBadPerspective")) source["checkUserGuidanceBadPerspective"] as String else "Please hold the camera parallel to the check.",
        checkNoCheckDetectedAlertTitle = if (source.containsKey("checkNoCheckDetectedAlertTitle")) source["checkNoCheckDetectedAlertTitle"] as String else "No check detected",
        checkNoCheckDetectedAlertSubtitle = if (source.containsKey("checkNoCheckDetectedAlertSubtitle")) source["checkNoCheckDetectedAlertSubtitle"] as String else "Please make sure the whole check, with its MICR line, is inside the viewfinder.",
        checkImageNotGoodAlertTitle = if (source.containsKey("checkImageNotGoodAlertTitle")) source["checkImageNotGoodAlertTitle"] as String else "Image quality too low",
        checkImageNotGoodAlertSubtitle = if (source.containsKey("checkImageNotGoodAlertSubtitle")) source["checkImageNotGoodAlertSubtitle"] as String else "Please scan the check again in good light and hold the camera still.",
        checkAlertRetryButton = if (source.containsKey("checkAlertRetryButton")) source["checkAlertRetryButton"] as String else "Retry",
        checkAlertCloseScannerButton = if (source.containsKey("checkAlertCloseScannerButton")) source["checkAlertCloseScannerButton"] as String else "Close scanner",
        accessibilityDescriptionRetryButton = if (source.containsKey("accessibilityDescriptionRetryButton")) source["accessibilityDescriptionRetryButton"] as String else "Retry",
        accessibilityDescriptionCloseScannerButton = if (source.containsKey("accessibilityDescriptionCloseScannerButton")) source["accessibilityDescriptionCloseScannerButton"] as String else "Close scanner",
    )

    // Only converts and delegates, so the map constructor's rules apply unchanged: JSON keys that
    // match no field are ignored, and a matching key whose value the converted map holds as
    // something other than a String makes the cast there throw instead of falling back to the
    // default.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Each key here must equal the key the map constructor reads for the same field. A
        // mismatch does not fail on writing; it silently drops the value, because reading back
        // finds the expected key absent and uses the default. With matching keys, every field is
        // read back from its own entry.
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("topUserGuidance", topUserGuidance)
        put("introScreenTitle", introScreenTitle)
        // introScreenText holds line breaks and single quotes; JSONObject escapes them in toString
        // and restores them when the text is parsed, so the parceled text keeps its blank line
        // before "Press 'Start Scanning' to begin."
        put("introScreenText", introScreenText)
        put("introScreenDoneButton", introScreenDoneButton)
        put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        // The done button's default in CheckScannerIntroScreenConfiguration names this field as
        // "?accessibilityDescriptionIntroScreenDoneButton", next to its visible text
        // "?introScreenDoneButton".
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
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
        // These five entries carry the texts that the defaults of CheckScannerGuidanceStates name:
        // each of "?checkUserGuidanceNoCheckFound" through "?checkUserGuidanceBadPerspective" is a
        // field name here with "?" in front.
        put("checkUserGuidanceNoCheckFound", checkUserGuidanceNoCheckFound)
        put("checkUserGuidanceScanningProgress", checkUserGuidanceScanningProgress)
        // Worked case of a key mismatch: if this put used "tooDark" while the map constructor
        // reads "checkUserGuidanceTooDark", a host value such as "Need more light" would be
        // written, then ignored by createFromParcel, and the receiver would hold "Too dark. Please
        // turn on a light." instead.
        put("checkUserGuidanceTooDark", checkUserGuidanceTooDark)
        put("checkUserGuidanceTooSmall", checkUserGuidanceTooSmall)
        put("checkUserGuidanceBadPerspective", checkUserGuidanceBadPerspective)
        put("checkNoCheckDetectedAlertTitle", checkNoCheckDetectedAlertTitle)
        put("checkNoCheckDetectedAlertSubtitle", checkNoCheckDetectedAlertSubtitle)
        put("checkImageNotGoodAlertTitle", checkImageNotGoodAlertTitle)
        put("checkImageNotGoodAlertSubtitle", checkImageNotGoodAlertSubtitle)
        put("checkAlertRetryButton", checkAlertRetryButton)
        put("checkAlertCloseScannerButton", checkAlertCloseScannerButton)
        put("accessibilityDescriptionRetryButton", accessibilityDescriptionRetryButton)
        // Last of the 32 entries. A field added to the primary constructor needs a put here, a
        // branch in the map constructor and an argument in clone, or it comes back as its default
        // after the first parcel or copy.
        put("accessibilityDescriptionCloseScannerButton", accessibilityDescriptionCloseScannerButton)
    }

    /** A copy whose strings can be reassigned without touching this one (strings themselves are immutable). */
    fun clone(): CheckScannerScreenTextLocalization = CheckScannerScreenTextLocalization(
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
        checkUserGuidanceNoCheckFound = checkUserGuidanceNoCheckFound,
        checkUserGuidanceScanningProgress = checkUserGuidanceScanningProgress,
        checkUserGuidanceTooDark = checkUserGuidanceTooDark,
        checkUserGuidanceTooSmall = checkUserGuidanceTooSmall,
        checkUserGuidanceBadPerspective = checkUserGuidanceBadPerspective,
        checkNoCheckDetectedAlertTitle = checkNoCheckDetectedAlertTitle,
        checkNoCheckDetectedAlertSubtitle = checkNoCheckDetectedAlertSubtitle,
        checkImageNotGoodAlertTitle = checkImageNotGoodAlertTitle,
        checkImageNotGoodAlertSubtitle = checkImageNotGoodAlertSubtitle,
        checkAlertRetryButton = checkAlertRetryButton,
        checkAlertCloseScannerButton = checkAlertCloseScannerButton,
        accessibilityDescriptionRetryButton = accessibilityDescriptionRetryButton,
        accessibilityDescriptionCloseScannerButton = accessibilityDescriptionCloseScannerButton,
    )

    // 0 declares that the parcel holds no file descriptors, which matches writeToParcel writing a
    // single string.
    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // One JSON text is written as one string, so createFromParcel must read exactly one string
        // back; the flags argument does not change what is written.
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    // Holds the Parcelable hook and the default factory; neither keeps state between calls.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckScannerScreenTextLocalization> = object : Parcelable.Creator<CheckScannerScreenTextLocalization> {
            // Reverses writeToParcel: readString returns the JSON text, JSONObject parses it and
            // the JSON constructor applies the defaulting rules. A null string throws
            // NullPointerException at !!, and text that is not a JSON object makes JSONObject
            // throw JSONException, so a parcel not written by writeToParcel fails here rather than
            // yielding defaults.
            override fun createFromParcel(parcel: Parcel): CheckScannerScreenTextLocalization = CheckScannerScreenTextLocalization(JSONObject(parcel.readString()!!))
            // Required by Parcelable.Creator for arrays of this type; every slot starts null.
            override fun newArray(size: Int): Array<CheckScannerScreenTextLocalization?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = CheckScannerScreenTextLocalization()
    }
}
