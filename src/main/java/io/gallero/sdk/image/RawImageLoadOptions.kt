/*
 * Holds the four settings used to load a raw image and converts them to and from three forms: a
 * loosely typed map or JSONObject, a JSONObject for output, and an Android Parcel. JSON input goes
 * through the map constructor, which turns each field back into its typed value or falls back to
 * the primary constructor's default. The JSON form uses the enums' toJson/fromJson strings and
 * stores the crop area as x/y/width/height. The Parcel form stores the Rect as a parcelable and
 * each enum by its constant name, read back in the same order by Creator.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class RawImageLoadOptions(

    /**
     * Specifies the crop area for the image to be loaded
     */
    var cropRect: Rect = Rect(),

    /**
     * Specifies the origin/top-left corner for the image to be loaded.
     */
    var origin: ImageOrigin = ImageOrigin.TOP_LEFT,

    /**
     * Specifies the color to be used to fill the canvas on top of which the image will be loaded.
     */
    var canvasColor: CanvasColor = CanvasColor.WHITE,

    /**
     * Specifies the rotation of the image to be loaded.
     */
    var orientation: ImageRotation = ImageRotation.NONE

) : Parcelable {

    /**
     * Each key is optional, and an absent key gives the same default as the primary constructor. A
     * key that is present must hold a non-null value of the casted type, or the cast throws.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("cropRect")) {
            // Stored as x/y/width/height, converted to left/top/right/bottom
            val cropRectMap = source["cropRect"] as Map<String, Any?>
            // For example, {x:10, y:20, width:100, height:50} becomes Rect(left 10, top 20, right
            // 110, bottom 70).
            Rect(
                (cropRectMap["x"] as Number).toInt(),
                (cropRectMap["y"] as Number).toInt(),
                (cropRectMap["x"] as Number).toInt() + (cropRectMap["width"] as Number).toInt(),
                (cropRectMap["y"] as Number).toInt() + (cropRectMap["height"] as Number).toInt()
            )
        } else {
            Rect()
        },
        if (source.containsKey("origin")) {
            ImageOrigin.fromJson(source["origin"] as String)
        } else {
            ImageOrigin.TOP_LEFT
        },
        if (source.containsKey("canvasColor")) {
            CanvasColor.fromJson(source["canvasColor"] as String)
        } else {
            CanvasColor.WHITE
        },
        if (source.containsKey("orientation")) {
            ImageRotation.fromJson(source["orientation"] as String)
        } else {
            ImageRotation.NONE
        }
    )

    /**
     * Converting to a map first means JSON input follows the map constructor's key and default
     * rules.
     */
    constructor(json: JSONObject) : this(json.toMap())

    companion object {

        @JvmStatic
        fun default(): RawImageLoadOptions {
            val options = RawImageLoadOptions()
            return options
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RawImageLoadOptions> = Creator()
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // This is the inverse of the map constructor: Rect(10, 20, 110, 70) is written back as x
        // 10, y 20, width 100, height 50.
        val cropRect = JSONObject().put("x", cropRect.left).put("y", cropRect.top).put("width", cropRect.width())
            .put("height", cropRect.height())
        json.put("cropRect", cropRect)
        json.put("origin", origin.toJson())
        json.put("canvasColor", canvasColor.toJson())
        json.put("orientation", orientation.toJson())
        return json
    }

    /**
     * Rect is mutable, so it is copied to keep the clone's crop area separate from this one. The
     * enum values can be shared.
     */
    fun clone(): RawImageLoadOptions {
        return RawImageLoadOptions(
            cropRect = Rect(cropRect),
            origin = origin,
            canvasColor = canvasColor,
            orientation = orientation
        )
    }

    override fun describeContents(): Int = 0

    /**
     * The write order (Rect, origin, canvasColor, orientation) must match the read order in
     * createFromParcel. Enums are written by constant name, not by their JSON string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(this.origin.name)
        dest.writeString(this.canvasColor.name)
        dest.writeString(this.orientation.name)
    }

    class Creator : Parcelable.Creator<RawImageLoadOptions> {

        /**
         * Each `!!` and valueOf throws if the parcel lacks a value or holds a name that is not a
         * constant of that enum.
         */
        override fun createFromParcel(parcel: Parcel): RawImageLoadOptions {
            return RawImageLoadOptions(
                cropRect = parcel.readParcelable<Rect>(RawImageLoadOptions::class.java.classLoader)!!,
                origin = ImageOrigin.valueOf(parcel.readString()!!),
                canvasColor = CanvasColor.valueOf(parcel.readString()!!),
                orientation = ImageRotation.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<RawImageLoadOptions?> {
            return arrayOfNulls(size)
        }
    }
}
