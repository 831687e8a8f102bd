/*
 * Holds the visible texts and accessibility descriptions of a text-pattern scanner screen, each
 * with an English default. An instance can be built directly with named defaults, built from a
 * JSON object or map where absent keys fall back to the same defaults, written back to JSON by
 * toJson, copied by clone and sent through an Android Parcel. The map constructor, clone,
 * writeToParcel and createFromParcel all pass the 25 values by position in the same order. Adding,
 * removing or moving a property therefore needs the same change in each of them, plus a matching
 * key in toJson and the map constructor.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * The default strings here are repeated literally in the map constructor. Changing a default in
 * only one place makes a JSON-built instance differ from a directly built one whenever that key is
 * absent. Being a data class, equality and copy cover all 25 properties. The properties are
 * mutable vars, so a shared instance can be changed by any holder.
 */
data class TextPatternScannerScreenTextLocalization(
    var topBarTitle: String = "Text Scanner",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Locate the text you are looking for",
    var finderViewUserGuidance: String = "Scanning for text pattern...",
    var introScreenTitle: String = "How to scan text",
    var introScreenDoneButton: String = "Start Scanning",
    var introScreenText: String = """To scan a single line of text, please hold your device so that the camera viewfinder clearly captures the text you want to scan. Please ensure the text is properly aligned. Once the scan is complete, the text will be automatically extracted.

Press 'Start Scanning' to begin.""",
    var completionOverlaySuccessMessage: String = "Scanned successfully",
    var accessibilityDescriptionOpenIntroScreenButton: String = "Open introduction screen.",
    var accessibilityDescriptionIntroScreenDoneButton: String = "Start scanning",
    var accessibilityDescriptionCancelButton: String = "Cancel",
    var textPatternConfirmationAlertTitle: String = "Text Detected!",
    var textPatternConfirmationAlertCancelButton: String = "Retry",
    var textPatternConfirmationAlertSubmitButton: String = "Submit",
    var accessibilityDescriptionConfirmationCancelButton: String = "Retry",
    var accessibilityDescriptionConfirmationSubmitButton: String = "Submit",
    var accessibilityDescriptionFlashButton: String = "Toggle flash",
    var accessibilityDescriptionZoomButton: String = "Toggle camera zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    // Camera permission
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Tap to grant camera permission",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Close screen without granting permission"
) : Parcelable {

    companion object {
        /**
         * Returns a new instance on every call, so a caller that edits the result does not change
         * what later callers receive.
         */
        @JvmStatic
        fun default() = TextPatternScannerScreenTextLocalization()

        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternScannerScreenTextLocalization> = object : Parcelable.Creator<TextPatternScannerScreenTextLocalization> {
            // Reads the 25 strings in exactly the order writeToParcel writes them; the first value
            // becomes topBarTitle and the last becomes
            // accessibilityDescriptionCameraPermissionCloseButton. The !! makes a null read throw
            // here instead of producing an instance with a null property. If the reader and writer
            // orders drift apart, values land in the wrong properties without any error.
            override fun createFromParcel(parcel: Parcel): TextPatternScannerScreenTextLocalization {
                return TextPatternScannerScreenTextLocalization(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            // Part of the Parcelable.Creator contract: returns an empty typed array of the
            // requested length, for example 3 gives [null, null, null].
            override fun newArray(size: Int): Array<TextPatternScannerScreenTextLocalization?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns the stored value when the key exists, otherwise the given default. For example,
         * {"topBarTitle": "Scan"} gives "Scan" for topBarTitle, while a map without that key gives
         * "Text Scanner". A key that is present but holds null or a non-string value is not
         * replaced by the default; the cast throws instead.
         */
        private fun Map<String, Any?>.stringOr(key: String, default: String): String {
            return if (containsKey(key)) this[key] as String else default
        }
    }

    // Converts the JSON object with toMap and delegates to the map constructor, so all default
    // handling happens there.
    constructor(json: JSONObject): this(
        json.toMap()
    )

    // Arguments are positional and must stay in the primary constructor's order. Each key equals
    // its property name, which is also the key toJson writes. Keys the map holds beyond these 25
    // are ignored.
    constructor(source: Map<String, Any?>) : this(
        source.stringOr("topBarTitle", "Text Scanner"),
        source.stringOr("topBarCancelButton", "Cancel"),
        source.stringOr("topUserGuidance", "Locate the text you are looking for"),
        source.stringOr("finderViewUserGuidance", "Scanning for text pattern..."),
        source.stringOr("introScreenTitle", "How to scan text"),
        source.stringOr("introScreenDoneButton", "Start Scanning"),
        source.stringOr(
            "introScreenText",
            """To scan a single line of text, please hold your device so that the camera viewfinder clearly captures the text you want to scan. Please ensure the text is properly aligned. Once the scan is complete, the text will be automatically extracted.

Press 'Start Scanning' to begin."""
        ),
        source.stringOr("completionOverlaySuccessMessage", "Scanned successfully"),
        source.stringOr("accessibilityDescriptionOpenIntroScreenButton", "Open introduction screen."),
        source.stringOr("accessibilityDescriptionIntroScreenDoneButton", "Start scanning"),
        source.stringOr("accessibilityDescriptionCancelButton", "Cancel"),
        source.stringOr("textPatternConfirmationAlertTitle", "Text Detected!"),
        source.stringOr("textPatternConfirmationAlertCancelButton", "Retry"),
        source.stringOr("textPatternConfirmationAlertSubmitButton", "Submit"),
        source.stringOr("accessibilityDescriptionConfirmationCancelButton", "Retry"),
        source.stringOr("accessibilityDescriptionConfirmationSubmitButton", "Submit"),
        source.stringOr("accessibilityDescriptionFlashButton", "Toggle flash"),
        source.stringOr("accessibilityDescriptionZoomButton", "Toggle camera zoom"),
        source.stringOr("accessibilityDescriptionFlipCameraButton", "Flip camera"),
        source.stringOr("cameraPermissionEnableCameraTitle", "Camera permission denied!"),
        source.stringOr("cameraPermissionEnableCameraExplanation", "Please allow the usage of the camera to start the scanning process."),
        source.stringOr("cameraPermissionEnableCameraButton", "Grant permission"),
        source.stringOr("cameraPermissionCloseButton", "Close"),
        source.stringOr("accessibilityDescriptionCameraPermissionEnableCameraButton", "Tap to grant camera permission"),
        source.stringOr("accessibilityDescriptionCameraPermissionCloseButton", "Close screen without granting permission"),
    )

    // Writes each of the 25 properties under its property name. Every property is a non-null
    // String, so every key is present in the result. Passing that result back to the JSON
    // constructor therefore takes no defaults and, given matching keys, reproduces the same
    // values.
    fun toJson(
        config: ToJsonConfiguration = ToJsonConfiguration.default()
    ): JSONObject {
        // A new object is built on each call, so callers can edit the returned JSON without
        // affecting this instance.
        val json = JSONObject()
        json.put("topBarTitle", topBarTitle)
        json.put("topBarCancelButton", topBarCancelButton)
        json.put("topUserGuidance", topUserGuidance)
        json.put("finderViewUserGuidance", finderViewUserGuidance)
        json.put("introScreenTitle", introScreenTitle)
        json.put("introScreenDoneButton", introScreenDoneButton)
        json.put("introScreenText", introScreenText)
        json.put("completionOverlaySuccessMessage", completionOverlaySuccessMessage)
        json.put("accessibilityDescriptionOpenIntroScreenButton", accessibilityDescriptionOpenIntroScreenButton)
        json.put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        json.put("accessibilityDescriptionCancelButton", accessibilityDescriptionCancelButton)
        json.put("textPatternConfirmationAlertTitle", textPatternConfirmationAlertTitle)
        json.put("textPatternConfirmationAlertCancelButton", textPatternConfirmationAlertCancelButton)
        json.put("textPatternConfirmationAlertSubmitButton", textPatternConfirmationAlertSubmitButton)
        json.put("accessibilityDescriptionConfirmationCancelButton", accessibilityDescriptionConfirmationCancelButton)
        json.put("accessibilityDescriptionConfirmationSubmitButton", accessibilityDescriptionConfirmationSubmitButton)
        json.put("accessibilityDescriptionFlashButton", accessibilityDescriptionFlashButton)
        json.put("accessibilityDescriptionZoomButton", accessibilityDescriptionZoomButton)
        json.put("accessibilityDescriptionFlipCameraButton", accessibilityDescriptionFlipCameraButton)
        json.put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        json.put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        json.put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        json.put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        json.put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        json.put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)

        return json
    }

    // Builds a new instance by passing every current value positionally, in the same order as the
    // primary constructor. Strings are immutable, so reassigning a property on the copy leaves the
    // original unchanged.
    fun clone(): TextPatternScannerScreenTextLocalization {
        return TextPatternScannerScreenTextLocalization(
            topBarTitle,
            topBarCancelButton,
            topUserGuidance,
            finderViewUserGuidance,
            introScreenTitle,
            introScreenDoneButton,
            introScreenText,
            completionOverlaySuccessMessage,
            accessibilityDescriptionOpenIntroScreenButton,
            accessibilityDescriptionIntroScreenDoneButton,
            accessibilityDescriptionCancelButton,
            textPatternConfirmationAlertTitle,
            textPatternConfirmationAlertCancelButton,
            textPatternConfirmationAlertSubmitButton,
            accessibilityDescriptionConfirmationCancelButton,
            accessibilityDescriptionConfirmationSubmitButton,
            accessibilityDescriptionFlashButton,
            accessibilityDescriptionZoomButton,
            accessibilityDescriptionFlipCameraButton,
            cameraPermissionEnableCameraTitle,
            cameraPermissionEnableCameraExplanation,
            cameraPermissionEnableCameraButton,
            cameraPermissionCloseButton,
            accessibilityDescriptionCameraPermissionEnableCameraButton,
            accessibilityDescriptionCameraPermissionCloseButton
        )
    }

    // Zero tells the Parcelable machinery that the contents include no file descriptors; the
    // fields here are plain strings only.
    override fun describeContents() = 0

    // The write order is the wire format that createFromParcel reads back one string at a time.
    // The flags argument does not affect what is written.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(topBarTitle)
        dest.writeString(topBarCancelButton)
        dest.writeString(topUserGuidance)
        dest.writeString(finderViewUserGuidance)
        dest.writeString(introScreenTitle)
        dest.writeString(introScreenDoneButton)
        dest.writeString(introScreenText)
        dest.writeString(completionOverlaySuccessMessage)
        dest.writeString(accessibilityDescriptionOpenIntroScreenButton)
        dest.writeString(accessibilityDescriptionIntroScreenDoneButton)
        dest.writeString(accessibilityDescriptionCancelButton)
        dest.writeString(textPatternConfirmationAlertTitle)
        dest.writeString(textPatternConfirmationAlertCancelButton)
        dest.writeString(textPatternConfirmationAlertSubmitButton)
        dest.writeString(accessibilityDescriptionConfirmationCancelButton)
        dest.writeString(accessibilityDescriptionConfirmationSubmitButton)
        dest.writeString(accessibilityDescriptionFlashButton)
        dest.writeString(accessibilityDescriptionZoomButton)
        dest.writeString(accessibilityDescriptionFlipCameraButton)
        dest.writeString(cameraPermissionEnableCameraTitle)
        dest.writeString(cameraPermissionEnableCameraExplanation)
        dest.writeString(cameraPermissionEnableCameraButton)
        dest.writeString(cameraPermissionCloseButton)
        dest.writeString(accessibilityDescriptionCameraPermissionEnableCameraButton)
        // This is the last value written and pairs with the last readString in createFromParcel. A
        // new property must be added at the same position in both methods.
        dest.writeString(accessibilityDescriptionCameraPermissionCloseButton)
    }

}
