package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

/**
 * Configuration of the document data extractor: a list of configuration elements, such as the
 * [DocumentDataExtractorCommonConfiguration] naming the accepted document types.
 */
data class DocumentDataExtractorConfiguration(
    /**
     * The configuration elements. Empty accepts every document type the extractor knows.
     *
     * Default: empty
     */
    var configurations: List<DocumentDataExtractorConfigurationElement> = emptyList()
) : Parcelable {

    /**
     * A missing key falls back to the default; each element is rebuilt from its "_type".
     */
    constructor(source: Map<String, Any?>) : this(
        configurations = if (source.containsKey("configurations"))
            (source["configurations"] as List<*>).map { DocumentDataExtractorConfigurationElement(it as Map<String, Any?>) }
        else emptyList()
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("configurations", JSONArray().apply { configurations.forEach { put(it.toJson(config)) } })
    }

    fun clone(): DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration(configurations.map { it.clone() })

    override fun describeContents(): Int = 0

    /**
     * Each element is written with writeParcelable, so its class is recorded and read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(configurations.size)
        configurations.forEach { dest.writeParcelable(it, flags) }
    }

    companion object {
        @JvmStatic
        fun `default`(): DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorConfiguration> = object : Parcelable.Creator<DocumentDataExtractorConfiguration> {
            override fun createFromParcel(parcel: Parcel) = DocumentDataExtractorConfiguration(
                List(parcel.readInt()) {
                    parcel.readParcelable<DocumentDataExtractorConfigurationElement>(
                        DocumentDataExtractorConfiguration::class.java.classLoader
                    )!!
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<DocumentDataExtractorConfiguration>(size)
        }
    }
}
