/*
 * Holds the outcome of one document quality analysis and moves it between a generic map or JSON
 * form, an Android Parcel and an image handle that must be released. The map constructor reads a
 * key-value tree, and the JSONObject constructor feeds it through toMap. toJson writes the same
 * keys back, so its output can be parsed again by the JSONObject constructor. writeToParcel and
 * CREATOR must keep the same field order, and close releases only the optional heatmap.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.json.JSONArray
import org.json.JSONObject

/**
 * Information about document quality.
 */
public data class DocumentQualityAnalyzerResult(
    /**
     * If a document is visible in the input.
     */
    public val documentFound: Boolean,
    /**
     * Assessed document quality, if available.
     */
    public val quality: DocumentQuality?,
    /**
     * Orientation of the document, if available.
     */
    public val orientation: Double?,
    /**
     * Confidence of the [orientation] value, if available.
     */
    public val orientationConfidence: Double?,
    /**
     * Cumulative histogram of image quality, part of the quality assessment.
     */
    public val cumulativeQualityHistogram: List<Int>,
    /**
     * Cumulative histogram of image contrast, part of the quality assessment.
     */
    public val cumulativeContrastHistogram: List<Int>,
    /**
     * Cumulative histogram of text sizes on the image, part of the quality assessment.
     */
    public val cumulativeTextSizeHistogram: List<Int>,
    public val qualityHeatmap: ImageRef? = null,
) : AutoCloseable, Parcelable {
    /**
     * getValue throws if a required key is absent. JSONObject.NULL marks an empty optional value,
     * and numbers are accepted as any Number type, then narrowed.
     */
    public constructor(source: Map<String, Any?>) : this(
        source.getValue("documentFound") as Boolean,
        source.getValue("quality").let { q ->
            if (q != JSONObject.NULL) {
                // A quality string that DocumentQuality.fromJson rejects, or a value that is not a
                // String, becomes null instead of failing the whole parse.
                kotlin.runCatching {
                    DocumentQuality.fromJson(
                        q as String
                    )
                }.getOrNull()
            } else null
        },
        source.getValue("orientation").let { if (it != JSONObject.NULL) (it as Number).toDouble() else null },
        source.getValue("orientationConfidence").let { if (it != JSONObject.NULL) (it as Number).toDouble() else null },
        (source.getValue("cumulativeQualityHistogram") as List<*>).map { (it as Number).toInt() },
        (source.getValue("cumulativeContrastHistogram") as List<*>).map { (it as Number).toInt() },
        (source.getValue("cumulativeTextSizeHistogram") as List<*>).map { (it as Number).toInt() },
        if (source.containsKey("qualityHeatmap") && source["qualityHeatmap"] != JSONObject.NULL) {
            // qualityHeatmap is the only key that may be missing, matching toJson, which leaves it
            // out when images are not serialized.
            ImageRef.fromJson(source["qualityHeatmap"] as Map<String, Any?>)
        } else null,
    )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * The histograms are copied into new lists. The heatmap becomes a new ImageRef built from the
     * same uniqueId, so closing the clone closes that new object rather than this one's.
     */
    public fun clone(): DocumentQualityAnalyzerResult = DocumentQualityAnalyzerResult(
        documentFound,
        quality,
        orientation,
        orientationConfidence,
        cumulativeQualityHistogram.toList(),
        cumulativeContrastHistogram.toList(),
        cumulativeTextSizeHistogram.toList(),
        qualityHeatmap?.let { ImageRef(it.uniqueId, true) }
    )

    /**
     * _closed is declared in the class body, so equals, hashCode and copy ignore it.
     */
    private var _closed = false

    /**
     * Repeated calls return early, so the heatmap's close runs at most once per instance.
     */
    override fun close() {
        if (_closed) return
        qualityHeatmap?.close()
        _closed = true
    }

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("documentFound", documentFound)
        // Missing values are written as JSONObject.NULL rather than omitted, because the map
        // constructor reads these keys with getValue.
        put("quality", quality?.toJson() ?: JSONObject.NULL)

        put("orientation", orientation ?: JSONObject.NULL)
        put("orientationConfidence", orientationConfidence ?: JSONObject.NULL)

        // Each histogram is folded into a JSONArray in list order; JSONArray.put returns the same
        // array, which becomes the next accumulator.
        put("cumulativeQualityHistogram", cumulativeQualityHistogram.fold(JSONArray()) { jsonArray, value ->
            jsonArray.put(value)
        })
        put("cumulativeContrastHistogram", cumulativeContrastHistogram.fold(JSONArray()) { jsonArray, value ->
            jsonArray.put(value)
        })
        put("cumulativeTextSizeHistogram", cumulativeTextSizeHistogram.fold(JSONArray()) { jsonArray, value ->
            jsonArray.put(value)
        })

        // When images are not serialized the key is absent, not null.
        if (config.serializeImages) put("qualityHeatmap", qualityHeatmap?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // Each optional field is written as a 1 or 0 presence flag followed by its value only when
        // present. For example, a null orientation writes a single 0, and the reader then skips
        // readDouble.
        dest.writeInt(if (documentFound) 1 else 0)
        if (quality != null) {
            dest.writeInt(1)
            dest.writeString(quality.name)
        } else dest.writeInt(0)
        if (orientation != null) {
            dest.writeInt(1)
            dest.writeDouble(orientation)
        } else dest.writeInt(0)
        if (orientationConfidence != null) {
            dest.writeInt(1)
            dest.writeDouble(orientationConfidence)
        } else dest.writeInt(0)
        // Each histogram is length-prefixed, so [3, 5] writes 2, 3, 5, and the reader sizes its
        // List from that first int.
        dest.writeInt(cumulativeQualityHistogram.size)
        for (value in cumulativeQualityHistogram) dest.writeInt(value)
        dest.writeInt(cumulativeContrastHistogram.size)
        for (value in cumulativeContrastHistogram) dest.writeInt(value)
        dest.writeInt(cumulativeTextSizeHistogram.size)
        for (value in cumulativeTextSizeHistogram) dest.writeInt(value)
        // This must stay the last write, because createFromParcel reads the heatmap last.
        dest.writeParcelable(qualityHeatmap, flags)
    }

    public companion object CREATOR : Parcelable.Creator<DocumentQualityAnalyzerResult> {
        /**
         * The reads mirror writeToParcel exactly; any change in order or count shifts every later
         * field.
         */
        override fun createFromParcel(parcel: Parcel): DocumentQualityAnalyzerResult = DocumentQualityAnalyzerResult(
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) DocumentQuality.valueOf(parcel.readString()!!) else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            if (parcel.readInt() != 0) parcel.readDouble() else null,
            List(parcel.readInt()) {
                parcel.readInt()
            },
            List(parcel.readInt()) {
                parcel.readInt()
            },
            List(parcel.readInt()) {
                parcel.readInt()
            },
            parcel.readParcelable(DocumentQualityAnalyzerResult::class.java.classLoader)
        )

        /**
         * arrayOfNulls satisfies the Creator contract for typed arrays.
         */
        override fun newArray(size: Int): Array<DocumentQualityAnalyzerResult?> = arrayOfNulls(size)
    }
}
