package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.NavigationBarMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.StatusBarMode
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The system bars, orientation lock and bar colours shared by all screens of the document flow and
 * the cropping screen.
 */
@Parcelize
data class DocumentFlowAppearanceConfiguration(
    var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
    var navigationBarMode: NavigationBarMode = NavigationBarMode.LIGHT,
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    var topBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var bottomBarBackgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
        navigationBarMode = if (source.containsKey("navigationBarMode")) NavigationBarMode.fromJson(source["navigationBarMode"] as String) else NavigationBarMode.LIGHT,
        orientationLockMode = if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE,
        topBarBackgroundColor = if (source.containsKey("topBarBackgroundColor")) GalleroColor(source["topBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
        bottomBarBackgroundColor = if (source.containsKey("bottomBarBackgroundColor")) GalleroColor(source["bottomBarBackgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
    )

    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("statusBarMode", statusBarMode.toJson())
        put("navigationBarMode", navigationBarMode.toJson())
        put("orientationLockMode", orientationLockMode.toJson())
        put("topBarBackgroundColor", topBarBackgroundColor.toJson())
        put("bottomBarBackgroundColor", bottomBarBackgroundColor.toJson())
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): DocumentFlowAppearanceConfiguration = DocumentFlowAppearanceConfiguration(
        statusBarMode = statusBarMode,
        navigationBarMode = navigationBarMode,
        orientationLockMode = orientationLockMode,
        topBarBackgroundColor = GalleroColor(topBarBackgroundColor.value),
        bottomBarBackgroundColor = GalleroColor(bottomBarBackgroundColor.value),
    )

    companion object {
        @JvmStatic
        fun default() = DocumentFlowAppearanceConfiguration()
    }
}
