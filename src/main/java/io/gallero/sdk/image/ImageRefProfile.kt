/*
 * Holds a reference-counting record, an image profile and an optional image source, and converts
 * them to and from JSON, deep copies and Android parcels. The map constructor reads the three
 * keys, with JSONObject.NULL marking a missing source, and toJson writes a missing source the same
 * way. writeToParcel and the Creator must use the same field order: ref info, image info, an int
 * flag, then the source.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.utils.RefCountedObjectProfile
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

data class ImageRefProfile(
    var refInfo: RefCountedObjectProfile,
    var imageInfo: ImageProfile,
    var imageSource: ImageSource?
) : Parcelable {
	/**
	 * Each key must be present, or getValue throws NoSuchElementException; a source that is absent
	 * must be given as JSONObject.NULL, not left out.
	 */
	constructor(source: Map<String, Any?>) : this(
		(source.getValue("refInfo") as Map<String, Any?>).let { RefCountedObjectProfile(it) },
		(source.getValue("imageInfo") as Map<String, Any?>).let { ImageProfile(it) },
		if (source.getValue("imageSource") != JSONObject.NULL) (source.getValue("imageSource") as Map<String, Any?>).let { ImageSource(it) } else null
	)
    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val __json = JSONObject()
        __json.put("refInfo", refInfo.toJson(config))
		__json.put("imageInfo", imageInfo.toJson(config))
		__json.put("imageSource", if (imageSource != null) imageSource!!.toJson(config) else JSONObject.NULL)
		return __json
	}
	
    /**
     * Builds the copy from each part's own clone; a null source stays null.
     */
    fun clone(): ImageRefProfile {
        val refInfo_ = refInfo.clone()
		val imageInfo_ = imageInfo.clone()
		val imageSource_ = imageSource?.clone()
        return ImageRefProfile(refInfo = refInfo_, imageInfo = imageInfo_, imageSource = imageSource_)
	}

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageRefProfile)
            return false

        if (refInfo != other.refInfo) return false
		if (imageInfo != other.imageInfo) return false
		if (imageSource != other.imageSource) return false

		return true
    }

    override fun hashCode(): Int {
        var __result = refInfo.hashCode()
		__result = 31 * __result + imageInfo.hashCode()
		// A null source adds 0, so two profiles that differ only in a null source still hash
		// consistently with equals.
		__result = 31 * __result + (if (imageSource != null) imageSource.hashCode() else 0)
		return __result
    }

    override fun toString(): String {
        return "ImageRefProfile(refInfo=${refInfo}, imageInfo=${imageInfo}, imageSource=${imageSource})"
    }

	override fun writeToParcel(dest: Parcel, flags: Int) {
		refInfo.writeToParcel(dest, flags)
		imageInfo.writeToParcel(dest, flags)
		// Writes a presence flag before the source so the reader knows whether a source follows;
		// for example, a null source writes only the int 0.
		imageSource.let {
			if (it == null) { dest.writeInt(0) } else { dest.writeInt(1); it.writeToParcel(dest, flags) }
		}
	}
    
    class Creator : Parcelable.Creator<ImageRefProfile> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them; the ref info comes through
         * parcelize's generated creator, and the other two through their CREATOR fields.
         */
        override fun createFromParcel(source: Parcel) = ImageRefProfile(
            parcelableCreator<RefCountedObjectProfile>().createFromParcel(source),
			ImageProfile.CREATOR.createFromParcel(source),
			if (source.readInt() == 0) { null } else ImageSource.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int) = arrayOfNulls<ImageRefProfile>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageRefProfile> = Creator()
    }
}
