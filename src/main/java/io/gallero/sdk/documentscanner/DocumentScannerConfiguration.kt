/*
 * Holds the document scanner's engine mode, processing mode, scanner parameters and partially
 * visible document settings, and converts them between Parcel, JSON or map, and copied forms.
 * writeToParcel and Creator.createFromParcel must agree on field order: the two enum names as
 * strings, then the parameters' parcel data, then the partially visible settings. The map
 * constructor falls back to the primary constructor's defaults for each absent key, and toJson
 * writes all four keys back.
 */
package io.gallero.sdk.documentscanner

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ProcessingMode
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.parcelableCreator
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the document scanner.
 */
data class DocumentScannerConfiguration(
        /**
         * Document scanner engine mode.
         *
         * Default: DocumentScannerEngineMode.ML
         */
        var engineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML,

        /**
         * Processing mode.
         *
         * Default: ProcessingMode.AUTO
         */
        var processingMode: ProcessingMode = ProcessingMode.AUTO,

        /**
         * Parameters for the Document Scanner.
         *
         * Default: DocumentScannerParameters()
         */
        var parameters: DocumentScannerParameters = DocumentScannerParameters(),

        /**
         * Parameters for the Partially Visible Document feature.
         *
         * Default: PartiallyVisibleDocumentConfiguration()
         */
        var partiallyVisibleDocumentConfiguration: PartiallyVisibleDocumentConfiguration = PartiallyVisibleDocumentConfiguration()
) : Parcelable {

    companion object {

        /**
         * Gives the same values as the no-argument constructor.
         */
        @JvmStatic
        fun `default`(): DocumentScannerConfiguration {
            return DocumentScannerConfiguration(
                engineMode = DocumentScannerEngineMode.ML,
                processingMode = ProcessingMode.AUTO,
                parameters = DocumentScannerParameters(),
                partiallyVisibleDocumentConfiguration = PartiallyVisibleDocumentConfiguration()
            )
        }

        /**
         * Android's Parcelable machinery looks up this static field to rebuild instances from a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentScannerConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentScannerConfiguration> {
        override fun createFromParcel(parcel: Parcel): DocumentScannerConfiguration {
            // Reads fields in the order writeToParcel writes them, so a change to one side must be
            // mirrored in the other. A null string trips the !! operator, and an unknown enum name
            // makes valueOf throw.
            return DocumentScannerConfiguration(
                    engineMode = DocumentScannerEngineMode.valueOf(parcel.readString()!!),
                    processingMode = ProcessingMode.valueOf(parcel.readString()!!),
                    parameters = parcelableCreator<DocumentScannerParameters>().createFromParcel(parcel),
                    partiallyVisibleDocumentConfiguration =
                    PartiallyVisibleDocumentConfiguration.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DocumentScannerConfiguration?> {
            // Returns an array of the requested size with every slot null, as the Creator contract
            // expects.
            return arrayOfNulls(size)
        }
    }

    /**
     * The enum values are shared, which is harmless because enum constants are singletons. The
     * nested settings are copied through their own clone().
     */
    fun clone(): DocumentScannerConfiguration {
        return DocumentScannerConfiguration(
            engineMode = engineMode,
            processingMode = processingMode,
            parameters = parameters.clone(),
            partiallyVisibleDocumentConfiguration = partiallyVisibleDocumentConfiguration.clone()
        )
    }

    constructor(json: JSONObject): this(json.toMap())

    /**
     * A key that is present but holds a null or a non-String value makes the cast throw. For
     * example, a map holding only "processingMode" keeps engineMode ML and default parameters.
     */
    constructor(source: Map<String, Any?>) : this(
        engineMode = if (source.containsKey("engineMode")) DocumentScannerEngineMode.fromJson(source["engineMode"] as String) else DocumentScannerEngineMode.ML,
        processingMode = if (source.containsKey("processingMode")) ProcessingMode.fromJson(source["processingMode"] as String) else ProcessingMode.AUTO,
        parameters = if (source.containsKey("parameters")) DocumentScannerParameters(source["parameters"] as Map<String, Any?>) else DocumentScannerParameters(),
        partiallyVisibleDocumentConfiguration = if (source.containsKey("partiallyVisibleDocumentConfiguration")) PartiallyVisibleDocumentConfiguration(source["partiallyVisibleDocumentConfiguration"] as Map<String, Any?>) else PartiallyVisibleDocumentConfiguration()
    )
    /**
     * The enums are written through toJson(), which pairs with fromJson in the map constructor.
     * Only the nested objects receive config.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.`default`()): JSONObject {
        return JSONObject().apply {
            put("engineMode", engineMode.toJson())
            put("processingMode", processingMode.toJson())
            put("parameters", parameters.toJson(config))
            put("partiallyVisibleDocumentConfiguration", partiallyVisibleDocumentConfiguration.toJson(config))
        }
    }
    /**
     * Zero means the parceled contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the read order in Creator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(engineMode.name)
        dest.writeString(processingMode.name)
        parameters.writeToParcel(dest, flags)
        partiallyVisibleDocumentConfiguration.writeToParcel(dest, flags)
    }
}
