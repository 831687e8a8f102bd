/*
 * Holds the crop rectangle and canvas color for an image that is wrapped but not yet loaded, and
 * converts them to and from a map, a JSONObject and a Parcel. Every map key is optional. A missing
 * key falls back to the same empty Rect and WHITE defaults that the primary constructor and
 * default() use. In JSON the rectangle is stored as x, y, width and height, while Rect stores
 * edges, so toJson and cropRectOf convert between the two forms.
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
data class BasicImageLoadOptions(
    /**
     * The crop rect defining the bounds for cropping.
     */
    var cropRect: Rect = Rect(),

    /**
     * Sets the color that is used in the loaded image as replacement for transparent color in the original image.
     */
    var canvasColor: CanvasColor = CanvasColor.WHITE
) : Parcelable {

    /**
     * A key that is present but holds a value of the wrong type throws a cast exception instead of
     * falling back to the default.
     */
    constructor(source: Map<String, Any?>) : this(
        cropRect = if (source.containsKey("cropRect")) cropRectOf(source["cropRect"]) else Rect(),
        canvasColor = if (source.containsKey("canvasColor")) CanvasColor.fromJson(source["canvasColor"] as String) else CanvasColor.WHITE
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // width() is right minus left and height() is bottom minus top, so cropRectOf rebuilds the
        // same edges when this JSON is read back.
        put(
            "cropRect",
            JSONObject()
                .put("x", cropRect.left)
                .put("y", cropRect.top)
                .put("width", cropRect.width())
                .put("height", cropRect.height())
        )
        put("canvasColor", canvasColor.toJson())
    }

    /**
     * The Rect is copied because it is mutable and held in a var, while the enum value can be
     * shared.
     */
    fun clone() = BasicImageLoadOptions(
        cropRect = Rect(cropRect),
        canvasColor = canvasColor
    )

    override fun describeContents() = 0

    /**
     * The enum is written by its constant name, which Creator turns back with valueOf, so the
     * write order here must match the read order there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cropRect, flags)
        dest.writeString(canvasColor.name)
    }

    class Creator : Parcelable.Creator<BasicImageLoadOptions> {
        override fun createFromParcel(parcel: Parcel) = BasicImageLoadOptions(
            cropRect = parcel.readParcelable<Rect>(BasicImageLoadOptions::class.java.classLoader)!!,
            canvasColor = CanvasColor.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<BasicImageLoadOptions>(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

        @JvmStatic
        fun default() = BasicImageLoadOptions()

        /**
         * For example, x 10, y 20, width 30 and height 40 give Rect(10, 20, 40, 60).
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
