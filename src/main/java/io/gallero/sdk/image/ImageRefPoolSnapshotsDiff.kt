/*
 * Records how two pool snapshots differ: a change in total memory and three lists of identifiers
 * that were removed, added or modified. It converts to and from a Map or JSONObject and an Android
 * Parcel. The parcel layout is the long first, then the removed, added and modified string lists.
 * CREATOR reads in that exact order, so reordering either side corrupts the values read back.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

/**
 * totalMemoryConsumptionDiff comes before required parameters, so a caller can rely on its default
 * of 0 only by passing the lists as named arguments.
 */
data class ImageRefPoolSnapshotsDiff(
  var totalMemoryConsumptionDiff: Long = 0,

  var removed: List<String>,
  var added: List<String>,
  var modified: List<String>
) : Parcelable {

  /**
   * Only the memory diff is optional here; getValue throws if any of the three list keys is
   * absent, and each element must be a String or the cast fails.
   */
  constructor(source: Map<String, Any?>) : this(
    totalMemoryConsumptionDiff = if (source.containsKey("totalMemoryConsumptionDiff")) (source["totalMemoryConsumptionDiff"] as Number).toLong() else 0,
    removed = (source.getValue("removed") as List<Any?>).map { it as String }.toList(),
    added = (source.getValue("added") as List<Any?>).map { it as String }.toList(),
    modified = (source.getValue("modified") as List<Any?>).map { it as String }.toList()
  )

  constructor(json: JSONObject) : this(json.toMap())

  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    put("totalMemoryConsumptionDiff", totalMemoryConsumptionDiff)
    put("removed", JSONArray().apply { removed.forEach { put(it) } })
    put("added", JSONArray().apply { added.forEach { put(it) } })
    put("modified", JSONArray().apply { modified.forEach { put(it) } })
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(totalMemoryConsumptionDiff)
    dest.writeStringList(removed)
    dest.writeStringList(added)
    dest.writeStringList(modified)
  }

  /**
   * map { it } builds new lists holding the same String objects, so later edits to one instance's
   * lists do not touch the other's.
   */
  fun clone() = this.copy(
    removed = this.removed.map { it },
    added = this.added.map { it },
    modified = this.modified.map { it }
  )

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ImageRefPoolSnapshotsDiff> =
      object : Parcelable.Creator<ImageRefPoolSnapshotsDiff> {
        // The lists are non-null when written, so the !! assertions hold for parcels produced by
        // writeToParcel.
        override fun createFromParcel(source: Parcel): ImageRefPoolSnapshotsDiff =
          ImageRefPoolSnapshotsDiff(
            totalMemoryConsumptionDiff = source.readLong(),
            removed = source.createStringArrayList()!!,
            added = source.createStringArrayList()!!,
            modified = source.createStringArrayList()!!
          )

        override fun newArray(size: Int): Array<ImageRefPoolSnapshotsDiff?> = arrayOfNulls(size)
      }
  }
}
