package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

/**
 * Hint texts of the document data extractor for each scanning state.
 */
data class DocumentDataExtractorGuidanceStates(
    var noDocumentFound: String = "?documentDataExtractorUserGuidanceNoDocumentFound",
    var scanningProgress: String = "?documentDataExtractorUserGuidanceScanningProgress",
    var tooDark: String = "?documentDataExtractorUserGuidanceTooDark",
    var tooSmall: String = "?documentDataExtractorUserGuidanceTooSmall",
    var badPerspective: String = "?documentDataExtractorUserGuidanceBadPerspective",
) : Parcelable {

    /** Absent keys take the defaults above; a present key must hold a value of the expected type. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        noDocumentFound = if (source.containsKey("noDocumentFound")) source["noDocumentFound"] as String else "?documentDataExtractorUserGuidanceNoDocumentFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?documentDataExtractorUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?documentDataExtractorUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?documentDataExtractorUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?documentDataExtractorUserGuidanceBadPerspective",
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("noDocumentFound", noDocumentFound)
        put("scanningProgress", scanningProgress)
        put("tooDark", tooDark)
        put("tooSmall", tooSmall)
        put("badPerspective", badPerspective)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): DocumentDataExtractorGuidanceStates = DocumentDataExtractorGuidanceStates(
        noDocumentFound = noDocumentFound,
        scanningProgress = scanningProgress,
        tooDark = tooDark,
        tooSmall = tooSmall,
        badPerspective = badPerspective,
    )

    override fun describeContents(): Int = 0

    /** Parcels as its JSON form, which [CREATOR] reads back through the JSON constructor. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson(ToJsonConfiguration.default()).toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorGuidanceStates> = object : Parcelable.Creator<DocumentDataExtractorGuidanceStates> {
            override fun createFromParcel(parcel: Parcel): DocumentDataExtractorGuidanceStates = DocumentDataExtractorGuidanceStates(JSONObject(parcel.readString()!!))
            override fun newArray(size: Int): Array<DocumentDataExtractorGuidanceStates?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun default() = DocumentDataExtractorGuidanceStates()
    }
}
