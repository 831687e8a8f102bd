package io.gallero.sdk.genericdocument

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.image.ImageRef
import kotlinx.parcelize.parcelableCreator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents a single extracted field with value, type and location on the document image.
 *
 * You may access the extracted field's location by using the polygonInRoot parameter,
 * which references the coordinates in the normalized root image.
 *
 */
data class Field(
    // Field type information
    val type: FieldType,
    // OCR result (value and its confidence)
    val value: OcrResult?,
    // The relative weight of the field for calculating the total confidence score of the parent document
    val confidenceWeight: Double = 1.0,
    // Cropped face image, if the field type is a face image field, null otherwise
    val image: ImageRef? = null,
    // The field's position on the reference image. The corner points are arranged in a clockwise order, starting from top-left
    val polygonInRoot: List<PointF>,
    // The validation status of the field
    val validationStatus: FieldValidationStatus = FieldValidationStatus.NONE,
    // The parsed data of the value, if it was specified in the config and the parser was successful.
    val parsedData: List<FieldParsedData> = emptyList()
) : AutoCloseable, Parcelable {

    /**
     * "type", "value" and "polygonInRoot" are required: getValue throws NoSuchElementException if
     * one is missing. A null "value" must be given as JSONObject.NULL. Other keys fall back to the
     * constructor defaults.
     */
    constructor(source: Map<String, Any?>) : this(
        FieldType(source.getValue("type") as Map<String, Any?>),
        if (source.getValue("value") == JSONObject.NULL) null else OcrResult(source.getValue("value") as Map<String, Any?>),
        confidenceWeight = if (source.containsKey("confidenceWeight")) (source["confidenceWeight"] as Number).toDouble() else 1.0,
        image = if (!source.containsKey("image") || source["image"] == JSONObject.NULL)
            null
        else
            ImageRef.fromJson(source["image"] as Map<String, Any?>),
        polygonInRoot = (source.getValue("polygonInRoot") as List<Map<String, Number>>).map {
            // Each point needs both "x" and "y". A missing one throws NullPointerException. For
            // example, {"x": 10, "y": 20.5} becomes PointF(10f, 20.5f).
            PointF(it["x"]!!.toFloat(), it["y"]!!.toFloat())
        }.toList(),
        validationStatus = if (source.containsKey("validationStatus"))
            FieldValidationStatus.fromJson(source["validationStatus"] as String)
        else FieldValidationStatus.NONE,
        parsedData = if (source.containsKey("parsedData")) {
            (source["parsedData"] as List<Map<String, Any?>>).map {
                FieldParsedData(it)
            }.toList()
        } else {
            emptyList()
        }

    )

    constructor(json: JSONObject) : this(
        json.toMap()
    )

    fun toJson(
        config: ToJsonConfiguration =
            ToJsonConfiguration.default()
    ): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("type", type.toJson(config))
        // "value" is always written, as JSONObject.NULL when absent, because the map constructor
        // requires the key.
        jsonObject.put("value", value?.toJson(config) ?: JSONObject.NULL)
        jsonObject.put("confidenceWeight", confidenceWeight)
        // When images are not serialized, the "image" key is left out, so reading this JSON back
        // yields a null image.
        if (config.serializeImages) {
            jsonObject.put("image", image?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
        val polygonJsonArray = JSONArray()
        for (point in polygonInRoot) {
            polygonJsonArray.put(JSONObject().put("x", point.x).put("y", point.y))
        }
        jsonObject.put("polygonInRoot", polygonJsonArray)
        jsonObject.put("validationStatus", validationStatus.toJson())
        val parsedDataJsonArray = JSONArray()
        for (data in parsedData) {
            parsedDataJsonArray.put(data.toJson(config))
        }
        jsonObject.put("parsedData", parsedDataJsonArray)
        return jsonObject
    }
    /**
     * Points are copied because PointF is mutable. The image becomes a new ImageRef built from the
     * same uniqueId rather than the same instance.
     */
    fun clone(): Field =
        Field(
            type.clone(),
            value?.clone(),
            confidenceWeight,
            image?.let { ImageRef(it.uniqueId, true) },
            polygonInRoot.map{ PointF(it.x,it.y) },
            validationStatus=validationStatus,
            parsedData = parsedData.map { it.clone() }
        )

    private var _closed = false

    /**
     * Repeated calls do nothing. Only the image is released, and the other fields stay usable.
     */
    override fun close() {
        if (_closed)
            return
        image?.close()
        _closed = true
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly. The value is preceded by a 0/1 presence
     * flag, and each list is preceded by its size.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        type.writeToParcel(dest, flags)
        if (value == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            value.writeToParcel(dest, flags)
        }
        dest.writeDouble(confidenceWeight)
        dest.writeParcelable(image, flags)
        dest.writeInt(polygonInRoot.size)
        for (point in polygonInRoot) {
            dest.writeParcelable(point, flags)
        }
        // The status is stored by name and read back with valueOf, so renaming a constant breaks
        // parcels written earlier.
        dest.writeString(validationStatus.name)
        dest.writeInt(parsedData.size)
        for (data in parsedData) {
            data.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Field> = object : Parcelable.Creator<Field> {
            override fun createFromParcel(parcel: Parcel): Field {
                return Field(
                    parcelableCreator<FieldType>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else OcrResult.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    parcel.readParcelable(Field::class.java.classLoader),
                    List(parcel.readInt()) {
                        // The !! throws if a null point was written in place of a polygon corner.
                        parcel.readParcelable<PointF>(Field::class.java.classLoader)!!
                    },
                    FieldValidationStatus.valueOf(parcel.readString()!!),
                    parsedData = List(parcel.readInt()) {
                        parcelableCreator<FieldParsedData>().createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<Field?> {
                return arrayOfNulls(size)
            }
        }
    }
}
