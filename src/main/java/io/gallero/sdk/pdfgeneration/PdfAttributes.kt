package io.gallero.sdk.pdfgeneration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A class that defines various attributes of the PDF document.
 */
@Parcelize
data class PdfAttributes(
    /** Author of the document, default is "Created with Gallero SDK". */
    var author: String = "Created with Gallero SDK",
    /** Creator of the document, default is empty string. */
    var creator: String = "",
    /** Title of the document, default is empty string. */
    var title: String = "",
    /** Subject of the document, default is empty string. */
    var subject: String = "",
    /** Keywords of the document, default is empty string. */
    var keywords: String = ""
) : Parcelable {

    /**
     * Each call builds a new object. Since every field is a var, mutating one result never changes
     * another.
     */
    companion object {
        /**
         * A default PdfAttributes instance with commonly used default values.
         */
        @JvmStatic
        fun default(): PdfAttributes = PdfAttributes()
    }

    /**
     * A missing key falls back to the same default as the primary constructor, so both sets of
     * defaults must stay in sync. A key that is present but maps to null or a non-String throws on
     * the cast.
     */
    constructor(source: Map<String, Any?>) : this(
        author = if (source.containsKey("author")) source["author"] as String else "Created with Gallero SDK",
        creator = if (source.containsKey("creator")) source["creator"] as String else "",
        title = if (source.containsKey("title")) source["title"] as String else "",
        subject = if (source.containsKey("subject")) source["subject"] as String else "",
        keywords = if (source.containsKey("keywords")) source["keywords"] as String else ""
    )

    /**
     * JSON input follows the same rules as the map constructor after conversion.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Creates a copy of this attributes object with the same field values.
     *
     * @return A simple copy of this attributes object.
     */
    fun clone(): PdfAttributes {
        // All fields are immutable Strings, so copying the references gives an independent object,
        // just as copy() would.
        return PdfAttributes(
            author = author,
            creator = creator,
            title = title,
            subject = subject,
            keywords = keywords
        )
    }


    /**
     * Serializes this attributes object into a JSON object.
     *
     * @param[config] the configuration for the export to JSON.
     */
    fun toJson(@Suppress("UNUSED_PARAMETER") config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // All five keys are always written, so passing this JSON back to the JSON constructor
        // restores the same values.
        val json = JSONObject()
        json.put("author", author)
        json.put("creator", creator)
        json.put("title", title)
        json.put("subject", subject)
        json.put("keywords", keywords)
        return json
    }
}
