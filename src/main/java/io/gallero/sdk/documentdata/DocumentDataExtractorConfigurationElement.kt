package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

/**
 * One element of a [DocumentDataExtractorConfiguration]'s list; the JSON form names its class in
 * "_type".
 */
sealed class DocumentDataExtractorConfigurationElement : Parcelable {

    companion object {
        /**
         * Dispatches on the "_type" key. A missing key or an unknown name throws
         * IllegalArgumentException.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): DocumentDataExtractorConfigurationElement = when (source["_type"]) {
            "DocumentDataExtractorCommonConfiguration" -> DocumentDataExtractorCommonConfiguration(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }

    /**
     * invoke matches this value when rebuilding an element from a map.
     */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): DocumentDataExtractorConfigurationElement
}

/**
 * Settings common to every document type: which root document types the extractor accepts.
 */
data class DocumentDataExtractorCommonConfiguration(
    /**
     * Names of the accepted root document types (see
     * [io.gallero.sdk.documentdata.entity.RootDocumentType]). Empty accepts every type the
     * extractor knows.
     *
     * Default: empty
     */
    var acceptedDocumentTypes: List<String> = emptyList()
) : DocumentDataExtractorConfigurationElement() {

    override val _type: String
        get() = "DocumentDataExtractorCommonConfiguration"

    /**
     * A missing key falls back to the default; a present one must be a list of strings.
     */
    constructor(source: Map<String, Any?>) : this(
        acceptedDocumentTypes = if (source.containsKey("acceptedDocumentTypes"))
            (source["acceptedDocumentTypes"] as List<*>).map { it as String } else emptyList()
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("acceptedDocumentTypes", JSONArray(acceptedDocumentTypes))
    }

    override fun clone(): DocumentDataExtractorCommonConfiguration = DocumentDataExtractorCommonConfiguration(acceptedDocumentTypes.toList())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(acceptedDocumentTypes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorCommonConfiguration> =
            object : Parcelable.Creator<DocumentDataExtractorCommonConfiguration> {
                override fun createFromParcel(parcel: Parcel) =
                    DocumentDataExtractorCommonConfiguration(parcel.createStringArrayList()!!)

                override fun newArray(size: Int) = arrayOfNulls<DocumentDataExtractorCommonConfiguration>(size)
            }
    }
}
