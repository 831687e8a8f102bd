/*
 * Holds the Code 93 scanning settings as mutable properties and moves them between four forms:
 * constructor defaults, a key-value map or JSONObject, a JSON object built by toJson, and an
 * Android Parcel. The map constructor is the single parsing path, and the JSONObject constructor
 * converts to a map before calling it. The typed copy method backs both inherited clone methods.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order,
 * because a Parcel is read back by position and not by name.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * This object defines the scanning configuration for Code 93 barcodes.
 */
data class BarcodeFormatCode93Configuration constructor(
    /**
     * Set a regular expression to filter the output of the barcode scanner tool.
     */
    override var regexFilter: String = "",
    /**
     * Set the minimum size of a detected barcode within the region of interest.
     */
    override var minimumSizeScore: Double = 0.00,
    /**
     * Set this to true if you experience detection problems while scanning barcodes at the edges of the image.
     */
    override var addAdditionalQuietZone: Boolean = false,
    /**
     * Set the minimum quiet zone for detected 1D barcodes.
     */
    override var minimum1DQuietZoneSize: Int = 6,
    /**
     * Set the minimum number of consecutive video frames that yield a confirmed recognition result for this barcode format.
     */
    override var minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int = 1,
    /**
     * Confirmation mode used for 1D-barcodes.
     */
    override var oneDConfirmationMode: OneDConfirmationMode = OneDConfirmationMode.THOROUGH,

    /**
     * Set if the check digits should be stripped off the resulting text.
     */
    var stripCheckDigits: Boolean = false,

    /**
     * Set the minimum number of required characters.
     */
    var minimumTextLength: Int = 1,

    /**
     * Set the maximum number of allowed characters.
     */
    var maximumTextLength: Int = 0,

    /**
     * This setting enables the OneD blur scanner for this barcode type.
     */
    var enableOneDBlurScanner: Boolean = true

) : BarcodeFormatOneDConfigurationBase(), Parcelable {

    /**
     * Matches the "_type" value that toJson writes, so both carry the same type tag.
     */
    override val _type: String = "BarcodeFormatCode93Configuration"

    /**
     * Delegates to clone_4 so that a copy taken through the base type is still a full Code 93
     * configuration.
     */
    override fun clone_2(): BarcodeFormatConfigurationBase {
        return this.clone_4()
    }
    override fun clone_3(): BarcodeFormatOneDConfigurationBase {
        return this.clone_4()
    }
    /**
     * Builds a new instance from the current values. Each field is a primitive, a String or an
     * enum, so reassigning a property on the copy leaves the original unchanged.
     */
    fun clone_4(): BarcodeFormatCode93Configuration {
        return BarcodeFormatCode93Configuration(
            regexFilter = regexFilter,
            minimumSizeScore = minimumSizeScore,
            addAdditionalQuietZone = addAdditionalQuietZone,
            minimum1DQuietZoneSize = minimum1DQuietZoneSize,
            minimumNumberOfRequiredFramesWithEqualRecognitionResult = minimumNumberOfRequiredFramesWithEqualRecognitionResult,
            oneDConfirmationMode = oneDConfirmationMode,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            enableOneDBlurScanner = enableOneDBlurScanner)
    }

    /**
     * An absent key gets the same default as the primary constructor. A key that is present but
     * holds null or the wrong type makes its cast throw. Numeric fields accept any Number: a
     * stored 6.7 for minimum1DQuietZoneSize becomes 6 through toInt(). Keys not listed here,
     * including "_type", are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
        regexFilter = if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
        minimumSizeScore = if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.00,
        addAdditionalQuietZone = if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
        minimum1DQuietZoneSize = if (source.containsKey("minimum1DQuietZoneSize")) (source["minimum1DQuietZoneSize"] as Number).toInt() else 6,
        minimumNumberOfRequiredFramesWithEqualRecognitionResult = if (source.containsKey("minimumNumberOfRequiredFramesWithEqualRecognitionResult")) (source["minimumNumberOfRequiredFramesWithEqualRecognitionResult"] as Number).toInt() else 1,
        oneDConfirmationMode = if (source.containsKey("oneDConfirmationMode")) OneDConfirmationMode.fromJson(source["oneDConfirmationMode"] as String) else OneDConfirmationMode.THOROUGH,
        stripCheckDigits = if (source.containsKey("stripCheckDigits")) source["stripCheckDigits"] as Boolean else false,
        minimumTextLength = if (source.containsKey("minimumTextLength")) (source["minimumTextLength"] as Number).toInt() else 1,
        maximumTextLength = if (source.containsKey("maximumTextLength")) (source["maximumTextLength"] as Number).toInt() else 0,
        enableOneDBlurScanner = if (source.containsKey("enableOneDBlurScanner")) source["enableOneDBlurScanner"] as Boolean else true
    )

    /**
     * Goes through toMap so that JSON input follows exactly the same defaults and casts as map
     * input.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes every field on each call, defaults included, so the result does not depend on which
     * keys were present in the input. The config argument is not read here.
     */
    override fun toJson(config: ToJsonConfiguration) : JSONObject {
        val json = JSONObject()
        json.put("_type", "BarcodeFormatCode93Configuration")
        json.put("regexFilter", regexFilter)
        json.put("minimumSizeScore", minimumSizeScore)
        json.put("addAdditionalQuietZone", addAdditionalQuietZone)
        json.put("minimum1DQuietZoneSize", minimum1DQuietZoneSize)
        json.put("minimumNumberOfRequiredFramesWithEqualRecognitionResult", minimumNumberOfRequiredFramesWithEqualRecognitionResult)
        // The enum is written through its own toJson, while writeToParcel stores its name; the two
        // encodings are separate.
        json.put("oneDConfirmationMode", oneDConfirmationMode.toJson())

        json.put("stripCheckDigits", stripCheckDigits)
        json.put("minimumTextLength", minimumTextLength)
        json.put("maximumTextLength", maximumTextLength)
        json.put("enableOneDBlurScanner", enableOneDBlurScanner)

        return json
    }

    /**
     * Zero declares that the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here pairs with the read at the same position in createFromParcel. Adding,
     * removing or reordering a field on only one side shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.regexFilter)
        dest.writeDouble(this.minimumSizeScore)
        // Booleans go in as ints, 1 for true and 0 for false. compareTo(false) further down
        // produces the same values.
        dest.writeInt(if (this.addAdditionalQuietZone) 1 else 0)
        dest.writeInt(this.minimum1DQuietZoneSize)
        dest.writeInt(this.minimumNumberOfRequiredFramesWithEqualRecognitionResult)
        // Stores the constant's name, which valueOf reads back. Renaming a constant stops older
        // parcels from being read.
        dest.writeString(this.oneDConfirmationMode.name)
        // true.compareTo(false) is 1 and false.compareTo(false) is 0, matching the encoding used
        // for addAdditionalQuietZone.
        dest.writeInt(this.stripCheckDigits.compareTo(false))
        dest.writeInt(this.minimumTextLength)
        dest.writeInt(this.maximumTextLength)
        dest.writeInt(this.enableOneDBlurScanner.compareTo(false))
    }

    companion object {
        /**
         * Returns a new instance with all constructor defaults, so the caller gets a fresh copy
         * each time.
         */
        @JvmStatic
        fun default_(): BarcodeFormatCode93Configuration {
            return BarcodeFormatCode93Configuration()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<BarcodeFormatCode93Configuration> {
            // Reads fields in the same order writeToParcel wrote them and turns each int back into
            // a boolean with != 0. The !! on the two strings throws if the parcel holds null
            // there.
            override fun createFromParcel(parcel: Parcel): BarcodeFormatCode93Configuration = BarcodeFormatCode93Configuration(
                regexFilter = parcel.readString()!!,
                minimumSizeScore = parcel.readDouble(),
                addAdditionalQuietZone = parcel.readInt() != 0,
                minimum1DQuietZoneSize = parcel.readInt(),
                minimumNumberOfRequiredFramesWithEqualRecognitionResult = parcel.readInt(),
                oneDConfirmationMode = OneDConfirmationMode.valueOf(parcel.readString()!!),
                stripCheckDigits = parcel.readInt() != 0,
                minimumTextLength = parcel.readInt(),
                maximumTextLength = parcel.readInt(),
                enableOneDBlurScanner = parcel.readInt() != 0
                )
            // Creates a null-filled array of the requested size for the platform to fill.
            override fun newArray(size: Int) = arrayOfNulls<BarcodeFormatCode93Configuration>(size)
        }
    }
}
