/*
 * Holds the settings for loading an image from a path and converts them to and from a string-keyed
 * map (a JSON object goes through the map), a JSONObject and an Android Parcel. The map
 * constructor reads each key through a companion helper that falls back to the same default as the
 * primary constructor when the key is absent, so an empty map gives the same values as default().
 * toJson and cropRectFrom agree on the x/y/width/height crop layout, and writeToParcel and CREATOR
 * agree on field order. The decrypter goes through none of these forms; it survives only direct
 * construction, copy and clone.
 */
package io.gallero.sdk.image

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import org.json.JSONObject

/**
 * Options for loading an image from a path: crop rectangle, color conversion,
 * canvas color, loading mode and encryption mode.
 */
@Suppress("RedundantVisibilityModifier")
public data class PathImageLoadOptions(
    public var cropRect: Rect = Rect(),
    public var colorConversion: ColorConversion = ColorConversion.ANY_COLOR,
    public var canvasColor: CanvasColor = CanvasColor.WHITE,
    public var loadMode: PathLoadMode = PathLoadMode.EAGER,
    public var encryptionMode: EncryptionMode = EncryptionMode.AUTO,
    public var decrypter: CoreStreamProvider? = null,
) : Parcelable {

    /**
     * The decrypter is not read from the map, so it is always null here. A key that is present
     * with a null value still skips the default and makes its helper's cast fail.
     */
    public constructor(source: Map<String, Any?>) : this(
        cropRect = cropRectFrom(source),
        colorConversion = conversionFrom(source),
        canvasColor = canvasColorFrom(source),
        loadMode = loadModeFrom(source),
        encryptionMode = encryptionModeFrom(source),
    )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * The crop is written as origin plus size, the layout cropRectFrom reads back; for example
     * Rect(10, 20, 110, 70) becomes x=10, y=20, width=100, height=50.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put(
            "cropRect",
            JSONObject()
                .put("x", cropRect.left)
                .put("y", cropRect.top)
                .put("width", cropRect.width())
                .put("height", cropRect.height())
        )
        json.put("colorConversion", colorConversion.toJson())
        json.put("canvasColor", canvasColor.toJson())
        json.put("loadMode", loadMode.toJson())
        json.put("encryptionMode", encryptionMode.toJson())
        return json
    }

    override fun describeContents(): Int = 0

    // The decrypter is not written to the parcel.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // CREATOR reads in exactly this order, the rect first and then the four enum names, so any
        // change here must be mirrored there.
        dest.writeParcelable(cropRect, flags)
        dest.writeString(colorConversion.name)
        dest.writeString(canvasColor.name)
        dest.writeString(loadMode.name)
        dest.writeString(encryptionMode.name)
    }

    /**
     * The Rect is copied because it is mutable and a plain copy would share one instance between
     * both objects; the decrypter is shared by reference.
     */
    public fun clone(): PathImageLoadOptions = copy(
        cropRect = Rect(cropRect),
        colorConversion = colorConversion,
        canvasColor = canvasColor,
        loadMode = loadMode,
        encryptionMode = encryptionMode,
        decrypter = decrypter,
    )

    public companion object {
        // Android looks up a Parcelable's creator through a static field named CREATOR, which
        // @JvmField exposes to Java.
        @JvmField
        public val CREATOR: Parcelable.Creator<PathImageLoadOptions> =
            object : Parcelable.Creator<PathImageLoadOptions> {
                // The decrypter comes back null. Each name goes back through valueOf, which throws
                // on a string that is not a constant name, and each !! throws if a value was not
                // written.
                override fun createFromParcel(source: Parcel): PathImageLoadOptions =
                    PathImageLoadOptions(
                        cropRect = source.readParcelable<Rect>(PathImageLoadOptions::class.java.classLoader)!!,
                        colorConversion = ColorConversion.valueOf(source.readString()!!),
                        canvasColor = CanvasColor.valueOf(source.readString()!!),
                        loadMode = PathLoadMode.valueOf(source.readString()!!),
                        encryptionMode = EncryptionMode.valueOf(source.readString()!!),
                    )

                override fun newArray(size: Int): Array<PathImageLoadOptions?> =
                    arrayOfNulls(size)
            }

        @JvmStatic
        public fun default(): PathImageLoadOptions = PathImageLoadOptions()

        private fun cropRectFrom(source: Map<String, Any?>): Rect {
            if (!source.containsKey("cropRect")) return Rect()
            @Suppress("UNCHECKED_CAST")
            val cr = source["cropRect"] as Map<String, Any?>
            // A missing or non-numeric x, y, width or height makes the cast throw. Right and
            // bottom are origin plus size: x=10 with width=100 gives right=110.
            val left = (cr["x"] as Number).toInt()
            val top = (cr["y"] as Number).toInt()
            return Rect(
                left, top,
                left + (cr["width"] as Number).toInt(),
                top + (cr["height"] as Number).toInt(),
            )
        }

        private fun conversionFrom(source: Map<String, Any?>): ColorConversion =
            if (source.containsKey("colorConversion"))
                ColorConversion.fromJson(source["colorConversion"] as String)
            else ColorConversion.ANY_COLOR

        private fun canvasColorFrom(source: Map<String, Any?>): CanvasColor =
            if (source.containsKey("canvasColor"))
                CanvasColor.fromJson(source["canvasColor"] as String)
            else CanvasColor.WHITE

        private fun loadModeFrom(source: Map<String, Any?>): PathLoadMode =
            if (source.containsKey("loadMode"))
                PathLoadMode.fromJson(source["loadMode"] as String)
            else PathLoadMode.EAGER

        private fun encryptionModeFrom(source: Map<String, Any?>): EncryptionMode =
            if (source.containsKey("encryptionMode"))
                EncryptionMode.fromJson(source["encryptionMode"] as String)
            else EncryptionMode.AUTO
    }
}
