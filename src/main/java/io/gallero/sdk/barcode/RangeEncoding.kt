/*
 * Holds a character encoding that applies between a start and an end position. It converts to and
 * from a string-keyed map or a JSONObject, and can copy itself.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
public data class RangeEncoding(
  public val start: Int,

  public val end: Int,

  public val encoding: CharacterEncoding
) : Parcelable {
  public constructor(source: Map<String, Any?>) : this(
    start = (source.getValue("start") as Number).toInt(),
    end = (source.getValue("end") as Number).toInt(),
    encoding = CharacterEncoding.fromJson((source.getValue("encoding") as String))
  )

  public constructor(json: JSONObject) : this(json.toMap())

  public fun deepCopy() = RangeEncoding(start, end, encoding)

  override fun toString(): String {
    return "RangeEncoding(start=$start, end=$end, encoding=$encoding)"
  }

  public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    this.put("start", start)
    this.put("end", end)
    // The encoding is written through its own toJson, matching the fromJson read in the map
    // constructor; the config argument is not used.
    this.put("encoding", encoding.toJson())
  }
}
