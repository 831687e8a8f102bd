/*
 * Holds a list of ImageRefProfile entries and a total memory figure, and converts them to and from
 * a Map or JSONObject and an Android Parcel. The JSON form nests each profile's own toJson output
 * under "imageRefProfiles". The parcel form writes a count, then each profile, then the total.
 * CREATOR reads them back in that same order, so writeToParcel and createFromParcel must change
 * together. clone gives a copy whose profile list and profiles are separate from the original's.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

data class ImageRefPoolSnapshot(
  var imageRefProfiles: List<ImageRefProfile>,

  var totalMemoryConsumption: Long = 0
) : Parcelable {

  /**
   * getValue throws if "imageRefProfiles" is missing, while a missing "totalMemoryConsumption"
   * falls back to 0.
   */
  constructor(source: Map<String, Any?>) : this(
    imageRefProfiles = (source.getValue("imageRefProfiles") as List<Any?>).map { ImageRefProfile(it as Map<String, Any?>) }.toList(),
    totalMemoryConsumption = if (source.containsKey("totalMemoryConsumption")) (source["totalMemoryConsumption"] as Number).toLong() else 0
  )

  constructor(json: JSONObject) : this(json.toMap())

  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    put("imageRefProfiles", JSONArray().apply { imageRefProfiles.forEach { put(it.toJson(config)) } })
    put("totalMemoryConsumption", totalMemoryConsumption)
  }


  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The count comes first so that createFromParcel knows how many profiles to read before the
    // trailing long.
    dest.writeInt(imageRefProfiles.size)
    imageRefProfiles.forEach { it.writeToParcel(dest, flags) }
    dest.writeLong(totalMemoryConsumption)
  }

  fun clone(): ImageRefPoolSnapshot {
    // copy alone would share the same list, so each profile is cloned into a new list.
    return this.copy(imageRefProfiles = this.imageRefProfiles.map { it.clone() })
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ImageRefPoolSnapshot> =
      object : Parcelable.Creator<ImageRefPoolSnapshot> {
        override fun createFromParcel(source: Parcel): ImageRefPoolSnapshot {
          val imageRefProfiles = mutableListOf<ImageRefProfile>()
          val imageRefProfilesSize = source.readInt()
          // With a count of 0 the range 1..0 is empty, so no profile is read.
          for(i in 1..imageRefProfilesSize) {
            imageRefProfiles.add(ImageRefProfile.CREATOR.createFromParcel(source))
          }

          val totalMemoryConsumption = source.readLong()

          return ImageRefPoolSnapshot(
            imageRefProfiles = imageRefProfiles,
            totalMemoryConsumption = totalMemoryConsumption
          )
        }

        override fun newArray(size: Int): Array<ImageRefPoolSnapshot?> = arrayOfNulls(size)
      }
  }
}
