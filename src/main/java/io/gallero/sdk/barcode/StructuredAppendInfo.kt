/*
 * Holds structured-append data for a code: a count, an index and an id string. It converts to and
 * from a string-keyed map or a JSONObject, and can copy itself.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
public data class StructuredAppendInfo(
  public val count: Int,

  public val index: Int,

  public val id: String
) : Parcelable {
  public constructor(source: Map<String, Any?>) : this(
    count = (source.getValue("count") as Number).toInt(),
    index = (source.getValue("index") as Number).toInt(),
    id = source.getValue("id") as String
  )

  public constructor(json: JSONObject) : this(json.toMap())

  public fun deepCopy(): StructuredAppendInfo = StructuredAppendInfo(count, index, id)

  override fun toString(): String {
    return "StructuredAppendInfo(count=$count, index=$index, id=$id)"
  }

  /**
   * Writes the three fields under the same keys the map constructor reads; the config argument is
   * not used.
   */
  public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    this.put("count", count)
    this.put("index", index)
    this.put("id", id)
  }
}
