/*
 * A recursive document tree holds a type, fields, nested child documents, two point lists, an
 * optional crop image and two confidence values. It can be built from a string-keyed map (or from
 * JSON turned into one), written back to JSON, deep-copied, closed, and sent through an Android
 * Parcel. The map constructor passes each key to the companion's parse helpers, and these recurse
 * into children. close releases fields, children and crop once, guarded by a flag. writeToParcel
 * and createFromParcel must share one order: type, counted fields, counted children, counted quad,
 * counted quadInRoot, crop, then the two doubles.
 */
package io.gallero.sdk.genericdocument

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import org.json.JSONArray
import org.json.JSONObject

public data class GenericDocument(
    public val type: GenericDocumentType,
    public val fields: List<Field>,
    public val children: List<GenericDocument>,
    public val quad: List<PointF>,
    public val quadInRoot: List<PointF>,
    public val crop: ImageRef? = null,
    public val confidence: Double = 0.0,
    public val confidenceWeight: Double = 0.0
) : AutoCloseable, Parcelable {
    /**
     * getValue throws if "type", "fields", "children", "quad" or "quadInRoot" is absent, while a
     * missing crop gives null and missing confidence values give 0.0.
     */
    public constructor(source: Map<String, Any?>) : this(
        type = parseType(source),
        fields = parseFields(source),
        children = parseChildren(source),
        quad = parseQuad(source, "quad"),
        quadInRoot = parseQuad(source, "quadInRoot"),
        crop = parseCrop(source),
        confidence = parseDouble(source, "confidence"),
        confidenceWeight = parseDouble(source, "confidenceWeight")
    )

    public constructor(json: org.json.JSONObject) : this(json.toMap())

    /**
     * Points are written as objects with "x" and "y", the shape parseQuad reads back. The crop key
     * is written only when config.serializeImages is set, and as JSON null when there is no crop.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("type", type.toJson(config))
        put("fields", JSONArray().apply { fields.forEach { put(it.toJson(config)) } })
        put("children", JSONArray().apply { children.forEach { put(it.toJson(config)) } })
        put("quad", JSONArray().apply { quad.forEach { put(org.json.JSONObject().put("x", it.x).put("y", it.y)) } })
        put("quadInRoot", JSONArray().apply { quadInRoot.forEach { put(org.json.JSONObject().put("x", it.x).put("y", it.y)) } })
        if (config.serializeImages) put("crop", crop?.toJson(config.imageSerializationMode) ?: org.json.JSONObject.NULL)
        put("confidence", confidence)
        put("confidenceWeight", confidenceWeight)
    }

    /**
     * Deep copy: fields, children and points are rebuilt, and the crop becomes a new ImageRef made
     * from the same uniqueId.
     */
    public fun clone(): GenericDocument = GenericDocument(
        type = type.clone(),
        fields = fields.map { it.clone() },
        children = children.map { it.clone() },
        quad = quad.map { PointF(it.x, it.y) },
        quadInRoot = quadInRoot.map { PointF(it.x, it.y) },
        crop = crop?.let { ImageRef(it.uniqueId, true) },
        confidence = confidence,
        confidenceWeight = confidenceWeight
    )

    override fun close() {
        // A second call returns here, so nested fields, children and crop are not closed twice.
        if (_closed) return
        fields.forEach(Field::close)
        children.forEach(GenericDocument::close)
        crop?.close()

        // The flag is set only after every nested close returns, so if one of them throws the
        // document still counts as open.
        _closed = true
    }

    private var _closed: Boolean = false
    override fun describeContents(): Int {
        return 0
    }

    @Suppress("CyclomaticComplexMethod")
    override fun writeToParcel(dest: Parcel, flags: Int) {
        type.writeToParcel(dest, flags)

        // Each list is preceded by its size so createFromParcel can read exactly that many entries
        // with List(n).
        dest.writeInt(fields.size)
        fields.forEach { it.writeToParcel(dest, flags) }

        dest.writeInt(children.size)
        children.forEach { it.writeToParcel(dest, flags) }

        dest.writeInt(quad.size)
        quad.forEach { dest.writeParcelable(it, flags) }

        dest.writeInt(quadInRoot.size)
        quadInRoot.forEach { dest.writeParcelable(it, flags) }

        // crop may be null; writeParcelable records the null and readParcelable gives null back.
        dest.writeParcelable(crop, flags)

        dest.writeDouble(confidence)
        dest.writeDouble(confidenceWeight)
    }

    public companion object CREATOR : Parcelable.Creator<GenericDocument> {
        @Suppress("UNCHECKED_CAST")
        private fun parseType(source: Map<String, Any?>): GenericDocumentType {
            val map = source.getValue("type") as Map<String, Any?>
            return GenericDocumentType(map)
        }

        @Suppress("UNCHECKED_CAST")
        private fun parseFields(source: Map<String, Any?>): List<Field> =
            (source.getValue("fields") as List<Any?>).map { Field(it as Map<String, Any?>) }.toList()

        @Suppress("UNCHECKED_CAST")
        private fun parseChildren(source: Map<String, Any?>): List<GenericDocument> =
            (source.getValue("children") as List<Any?>).map { GenericDocument(it as Map<String, Any?>) }.toList()

        @Suppress("UNCHECKED_CAST")
        private fun parseQuad(source: Map<String, Any?>, key: String): List<PointF> =
            (source.getValue(key) as List<Any?>).map {
                val point = it as Map<String, Any?>
                PointF((point["x"] as Number).toFloat(), (point["y"] as Number).toFloat())
            }.toList()

        @Suppress("UNCHECKED_CAST")
        private fun parseCrop(source: Map<String, Any?>): ImageRef? =
            if (!source.containsKey("crop") || source["crop"] == org.json.JSONObject.NULL) {
                null
            } else {
                ImageRef.fromJson(source["crop"] as Map<String, Any?>)
            }

        /**
         * An absent key gives 0.0; a present value must be a Number, so an Int 1 becomes 1.0 and a
         * null or a string fails the cast.
         */
        private fun parseDouble(source: Map<String, Any?>, key: String): Double =
            if (key !in source) 0.0 else (source[key] as Number).toDouble()

        /**
         * Reads in exactly the order writeToParcel wrote, and children recurse through this same
         * method. Each point entry is asserted non-null.
         */
        override fun createFromParcel(parcel: Parcel): GenericDocument = GenericDocument(
            type = GenericDocumentType.CREATOR.createFromParcel(parcel),
            fields = List(parcel.readInt()) { Field.CREATOR.createFromParcel(parcel) },
            children = List(parcel.readInt()) { GenericDocument.createFromParcel(parcel) },
            quad = List(parcel.readInt()) { parcel.readParcelable(GenericDocument::class.java.classLoader)!! },
            quadInRoot = List(parcel.readInt()) { parcel.readParcelable(GenericDocument::class.java.classLoader)!! },
            crop = parcel.readParcelable(GenericDocument::class.java.classLoader),
            confidence = parcel.readDouble(),
            confidenceWeight = parcel.readDouble()
        )

        override fun newArray(size: Int): Array<GenericDocument?> = arrayOfNulls(size)
    }
}
