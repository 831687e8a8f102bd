/*
 * Holds three polygon styles, each a fill colour, stroke colour and stroke width, plus a
 * visibility setting, and converts them to and from JSON. A JSONObject is first turned into a map,
 * and the map constructor builds the instance from it. toJson writes back the same four keys that
 * the map constructor reads. Because the properties are mutable vars, clone is used to get an
 * independent instance.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.PolygonStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class DocumentPolygonConfiguration(
  var visibility: UserGuidanceVisibility = UserGuidanceVisibility.ENABLED,
  var documentOk: PolygonStyle = PolygonStyle(
    fillColor = GalleroColor("?sbColorPositive", false),
    strokeColor = GalleroColor("#00000000", false),
    strokeWidth = 2.0
  ),
  var documentNotOk: PolygonStyle = PolygonStyle(
    fillColor = GalleroColor("?sbColorNegative", false),
    strokeColor = GalleroColor("#00000000", false),
    strokeWidth = 2.0
  ),
  var autoSnapProgress: PolygonStyle = PolygonStyle(
    fillColor = GalleroColor("#40A9FF", false),
    strokeColor = GalleroColor("#00000000", false),
    strokeWidth = 2.0
  )
) : Parcelable {

  @Throws(JSONException::class)
  constructor(json: JSONObject) : this(json.toMap())

  /**
   * Reads each key on its own. An absent key falls back to the same default as the primary
   * constructor, so a partial map still works. A key that is present but holds null or a value of
   * the wrong type fails its cast with an exception.
   */
  @Suppress("UNCHECKED_CAST")
  constructor(source: Map<String, Any?>) : this(
    if (source.containsKey("visibility")) {
      UserGuidanceVisibility.fromJson(source["visibility"] as String)
    } else {
      UserGuidanceVisibility.ENABLED
    },
    if (source.containsKey("documentOk")) {
      PolygonStyle(source["documentOk"] as Map<String, Any?>)
    } else {
      PolygonStyle(
        fillColor = GalleroColor("?sbColorPositive", false),
        strokeColor = GalleroColor("#00000000", false),
        strokeWidth = 2.0
      )
    },
    if (source.containsKey("documentNotOk")) {
      PolygonStyle(source["documentNotOk"] as Map<String, Any?>)
    } else {
      PolygonStyle(
        fillColor = GalleroColor("?sbColorNegative", false),
        strokeColor = GalleroColor("#00000000", false),
        strokeWidth = 2.0
      )
    },
    if (source.containsKey("autoSnapProgress")) {
      PolygonStyle(source["autoSnapProgress"] as Map<String, Any?>)
    } else {
      PolygonStyle(
        fillColor = GalleroColor("#40A9FF", false),
        strokeColor = GalleroColor("#00000000", false),
        strokeWidth = 2.0
      )
    }
  )

  /**
   * Writes all four keys every time, even when they still hold their defaults.
   */
  @Throws(JSONException::class)
  fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
    put("visibility", visibility.toJson())
    put("documentOk", documentOk.toJson(config))
    put("documentNotOk", documentNotOk.toJson(config))
    put("autoSnapProgress", autoSnapProgress.toJson(config))
  }

  /**
   * A plain copy() is shallow and would share the three PolygonStyle instances, so each one is
   * replaced with the result of its own clone().
   */
  fun clone() = copy(
    visibility = visibility,
    documentOk = documentOk.clone(),
    documentNotOk = documentNotOk.clone(),
    autoSnapProgress = autoSnapProgress.clone()
  )

  companion object {
    @JvmStatic
    fun default() = DocumentPolygonConfiguration()
  }
}
