/*
 * Holds the crop rectangle, color conversion, canvas color and load mode for an image that is
 * wrapped from a buffer but not yet loaded. It converts these options to and from a map, a
 * JSONObject and a Parcel. Every map key is optional, and a missing key falls back to the same
 * defaults the primary constructor and default() use. In JSON the rectangle is stored as x, y,
 * width and height, while Rect stores edges, so toJson and cropRectOf convert between the two
 * forms. Enums travel as their toJson strings in JSON and as their constant names in a Parcel.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Options applied to an image that has been wrapped from a file or bitmap buffer but not loaded yet.
 */
data class BufferImageLoadOptions(
    /**
     * The crop rect defining the bounds for cropping.
     */
    var cropRect: Rect = Rect(),

    /**
     * Modifies the color characteristics of the resulting image.
     */
    var colorConversion: ColorConversion = ColorConversion.ANY_COLOR,

    /**
     * Sets the color that is used in the loaded image as replacement for transparent color in the original image.
     */
    var canvasColor: CanvasColor = CanvasColor.WHITE,

    /**
     * Specifies the behavior of the data contained within the image object.
     */
    var loadMode: BufferLoadMode = BufferLoadMode.EAGER
) : Parcelable {

    /**
     * A missing key gives ANY_COLOR, WHITE or EAGER, but a key that is present with a non-string
     * value throws a cast exception.
     */
    constructor(source: Map<String, Any?>) : this(
        cropRect = if (source.containsKey("cropRect")) cropRectOf(source["cropRect"]) else Rect(),
        colorConversion = if (source.containsKey("colorConversion")) ColorConversion.fromJson(source["colorConversion"] as String) else ColorConversion.ANY_COLOR,
        canvasColor = if (source.containsKey("canvasColor")) CanvasColor.fromJson(source["canvasColor"] as String) else CanvasColor.WHITE,
        loadMode = if (source.containsKey("loadMode")) BufferLoadMode.fromJson(source["loadMode"] as String) else BufferLoadMode.EAGER,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // width() and height() are derived from the edges, so cropRectOf restores the same left,
        // top, right and bottom when this JSON is read back.
        put(
            "cropRect",
            JSONObject()
                .put("x", cropRect.left)
                .put("y", cropRect.top)
                .put("width", cropRect.width())
                .put("height", cropRect.height())
        )
        // Each enum is stored through its own toJson, and the map constructor reads it back
        // through the matching fromJson.
        put("colorConversion", colorConversion.toJson())
        put("canvasColor", canvasColor.toJson())
        put("loadMode", loadMode.toJson())
    }

    /**
     * Only the Rect needs a new instance, because the three enum values cannot be changed.
     */
    fun clone() = BufferImageLoadOptions(
        cropRect = Rect(cropRect),
        colorConversion = colorConversion,
        canvasColor = canvasColor,
        loadMode = loadMode
    )

    override fun describeContents() = 0

    /**
     * Writes the four fields in a fixed order, cropRect first and loadMode last, which
     * createFromParcel must read in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(colorConversion.name)
        dest.writeString(canvasColor.name)
        dest.writeString(loadMode.name)
    }

    class Creator : Parcelable.Creator<BufferImageLoadOptions> {
        /**
         * valueOf throws IllegalArgumentException if a stored name is not a constant of the enum.
         */
        override fun createFromParcel(parcel: Parcel) = BufferImageLoadOptions(
            cropRect = parcel.readParcelable<Rect>(BufferImageLoadOptions::class.java.classLoader)!!,
            colorConversion = ColorConversion.valueOf(parcel.readString()!!),
            canvasColor = CanvasColor.valueOf(parcel.readString()!!),
            loadMode = BufferLoadMode.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<BufferImageLoadOptions>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        @JvmStatic
        fun default() = BufferImageLoadOptions()

        /**
         * For example, x 5, y 8, width 0 and height 3 give Rect(5, 8, 5, 11). A negative width
         * would put right to the left of x.
         */
        private fun cropRectOf(value: Any?): Rect = (value as Map<*, *>).let {
            val x = (it["x"] as Number).toInt()
            val y = (it["y"] as Number).toInt()
            val right = x + (it["width"] as Number).toInt()
            val bottom = y + (it["height"] as Number).toInt()
            Rect(x, y, right, bottom)
        }
    }


}
