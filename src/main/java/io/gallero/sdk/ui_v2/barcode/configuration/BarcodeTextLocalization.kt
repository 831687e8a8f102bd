/*
 * Holds the 13 user-facing texts of the barcode scanner screen and converts them between a Kotlin
 * object, a key/value map or JSONObject, and a Parcel. The map and JSON constructors fill each
 * property from the key of the same name, and toJson writes those same keys back. writeToParcel
 * and CREATOR carry the values by position only. A new text must therefore go into the primary
 * constructor, the map constructor, toJson, writeToParcel and createFromParcel at the same
 * position in each, or every later value shifts on a parcel round trip.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Texts of the barcode scanner screen. A configuration text of the form "?name" is replaced by
 * the property of that name (the screen reads the declared fields by reflection), so every
 * property is a non-null String. Parcel, map constructor and toJson all list the 13 values in
 * this order.
 */
data class BarcodeTextLocalization(
    var topBarTitle: String = "Scan Item",
    var topBarCancelButton: String = "Cancel",
    var userGuidance: String = "Move the finder over a barcode",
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
) : Parcelable {

    /** Keys are the property names; a missing key keeps the default text. */
    constructor(source: Map<String, Any?>) : this(
        source.stringOr("topBarTitle", "Scan Item"),
        source.stringOr("topBarCancelButton", "Cancel"),
        source.stringOr("userGuidance", "Move the finder over a barcode"),
        source.stringOr("accessibilityDescriptionCancelButton", "Cancel"),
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

    /**
     * Converts the JSONObject with toMap and then goes through the map constructor, so JSON input
     * follows the same rules: a missing key keeps the default text and a present key must hold a
     * String.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes each property under the same key the map constructor looks up, so the output can be
     * fed back to the JSON constructor; all 13 keys are always written, defaults included.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("topBarTitle", topBarTitle)
        put("topBarCancelButton", topBarCancelButton)
        put("userGuidance", userGuidance)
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
    }

    /** A plain copy is enough because every field is a String. */
    fun clone(): BarcodeTextLocalization = copy()

    /**
     * 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the 13 strings in primary-constructor order with no count or keys, so the reader must
     * consume exactly the same sequence. Every value is non-null, which createFromParcel relies on
     * when it applies !! to each readString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(topBarTitle)
        dest.writeString(topBarCancelButton)
        dest.writeString(userGuidance)
        dest.writeString(accessibilityDescriptionCancelButton)
        dest.writeString(accessibilityDescriptionFlashButton)
        dest.writeString(accessibilityDescriptionZoomButton)
        dest.writeString(accessibilityDescriptionFlipCameraButton)
        dest.writeString(cameraPermissionEnableCameraTitle)
        dest.writeString(cameraPermissionEnableCameraExplanation)
        dest.writeString(cameraPermissionEnableCameraButton)
        dest.writeString(cameraPermissionCloseButton)
        dest.writeString(accessibilityDescriptionCameraPermissionEnableCameraButton)
        dest.writeString(accessibilityDescriptionCameraPermissionCloseButton)
    }

    companion object {
        @JvmStatic
        fun default() = BarcodeTextLocalization()

        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeTextLocalization> = object : Parcelable.Creator<BarcodeTextLocalization> {
            // Reads back in the order writeToParcel wrote.
            override fun createFromParcel(parcel: Parcel): BarcodeTextLocalization = BarcodeTextLocalization(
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
            )

            // Returns an array of the requested size with every slot null, as Parcel requires for
            // typed arrays.
            override fun newArray(size: Int): Array<BarcodeTextLocalization?> = arrayOfNulls(size)
        }

        /**
         * A missing key yields the default, but a present key is cast to String, so a key present
         * with null or with a non-String value throws instead of falling back. Example:
         * {"topBarTitle": "Scan"} gives topBarTitle "Scan" and keeps "Cancel" for
         * topBarCancelButton.
         */
        private fun Map<String, Any?>.stringOr(key: String, default: String): String =
            if (containsKey(key)) this[key] as String else default
    }
}
