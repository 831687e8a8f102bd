package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configurable styles and text properties for rendering of <CameraPermissionScreen/> component.
 *
 * @property statusBarMode Defines display style of the device status bar.
 * @property background Defines background color of the <CameraPermissionScreen/> container component.
 * @property iconBackground Defines background color of the Icon of the <CameraPermissionScreen/> component.
 * @property icon Defines configuration of the Icon of the <CameraPermissionScreen/> component.
 * @property enableCameraButton Defines configuration of the "Enable Camera" button of the <CameraPermissionScreen/> component.
 * @property closeButton Defines configuration of the "Close" button of the <CameraPermissionScreen/> component.
 *
 * @property enableCameraTitle Defines the text and visual appearance of the "Enable Camera" title message
 * which is displayed in the <CameraPermissionScreen/> component.
 * The text of the message can be set via "cameraPermissionEnableCameraTitle" localized string identifier.
 *
 * @property enableCameraExplanation Defines the text and visual appearance of the "Enable Camera" explanation message
 * which is displayed in the <CameraPermissionScreen/> component.
 * The text of the message can be set via "cameraPermissionEnableCameraExplanation" localized string identifier.
 */
@Parcelize
data class CameraPermissionScreen(

    var statusBarMode: StatusBarMode = StatusBarMode.DARK,
    var background: GalleroColor = GalleroColor("?sbColorSurface"),
    var iconBackground: GalleroColor = GalleroColor("?sbColorOutline"),
    var icon: IconStyle = IconStyle(color = GalleroColor(value = "?sbColorOnSurface")),
    var enableCameraButton: ButtonConfiguration = ButtonConfiguration(
        text = "?cameraPermissionEnableCameraButton",
        background = BackgroundStyle(
            fillColor = GalleroColor("?sbColorPrimary"),
            strokeColor = GalleroColor("?sbColorPrimary"),
            strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
            iconVisible = false,
            color = GalleroColor("?sbColorOnPrimary")
        )
    ),
    var closeButton: ButtonConfiguration = ButtonConfiguration(
        text = "?cameraPermissionCloseButton",
        background = BackgroundStyle(
            fillColor = GalleroColor("#00000000"),
            strokeColor = GalleroColor("#00000000"),
            strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
            iconVisible = false,
            color = GalleroColor("?sbColorPrimary")
        )
    ),
    var enableCameraTitle: StyledText = StyledText(
        text = "?cameraPermissionEnableCameraTitle",
        color = GalleroColor("?sbColorOnSurface")
    ),
    var enableCameraExplanation: StyledText = StyledText(
        text = "?cameraPermissionEnableCameraExplanation",
        color = GalleroColor("?sbColorOnSurfaceVariant")
    ),

    ) : Parcelable {

    // Rebuilds the screen from a plain map. Each absent key falls back to the same default as the
    // primary constructor, so the two sets of defaults must be kept in step. A key that is present
    // but has a null or wrongly typed value fails its cast instead of falling back.
    constructor(source: Map<String, Any?>) : this(
        statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.DARK,
        background = if (source.containsKey("background")) GalleroColor(source["background"] as String) else GalleroColor("?sbColorSurface"),
        iconBackground = if (source.containsKey("iconBackground")) GalleroColor(source["iconBackground"] as String) else GalleroColor("?sbColorOutline"),
        icon = if (source.containsKey("icon")) IconStyle(source["icon"] as Map<String, Any?>) else IconStyle(color = GalleroColor(value = "?sbColorOnSurface")),
        enableCameraButton = if (source.containsKey("enableCameraButton")) ButtonConfiguration(
            source["enableCameraButton"] as Map<String, Any?>
        ) else ButtonConfiguration(
            text = "?cameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary"),
                strokeColor = GalleroColor("?sbColorPrimary"),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                iconVisible = false,
                color = GalleroColor("?sbColorOnPrimary")
            )
        ),
        closeButton = if (source.containsKey("closeButton")) ButtonConfiguration(source["closeButton"] as Map<String, Any?>) else ButtonConfiguration(
            text = "?cameraPermissionCloseButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000"),
                strokeColor = GalleroColor("#00000000"),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                iconVisible = false,
                color = GalleroColor("?sbColorPrimary")
            )
        ),
        enableCameraTitle = if (source.containsKey("enableCameraTitle")) StyledText(source["enableCameraTitle"] as Map<String, Any?>) else StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface")
        ),
        enableCameraExplanation = if (source.containsKey("enableCameraExplanation")) StyledText(source["enableCameraExplanation"] as Map<String, Any?>) else StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant")
        )
    )

    // The map constructor casts nested entries to Map<String, Any?>, so nested JSON objects must
    // come out of toMap() as maps or construction fails.
    constructor(json: JSONObject) : this(source = json.toMap())

    companion object {

        // @JvmStatic lets Java callers write CameraPermissionScreen.default() without going
        // through Companion.
        @JvmStatic
        fun default(): CameraPermissionScreen {
            // A new instance on every call, because the properties are var and a shared default
            // would carry one caller's edits to the next.
            return CameraPermissionScreen()
        }

    }

    // Always writes all eight keys, so reading the result back through the map constructor never
    // hits a default. The key names here must match the ones the map constructor reads. Only the
    // nested configuration types receive config; the colors and statusBarMode are serialized
    // without it.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("statusBarMode", statusBarMode.toJson())
            put("background", background.toJson())
            put("iconBackground", iconBackground.toJson())
            put("icon", icon.toJson(config))
            put("enableCameraButton", enableCameraButton.toJson(config))
            put("closeButton", closeButton.toJson(config))
            put("enableCameraTitle", enableCameraTitle.toJson(config))
            put("enableCameraExplanation", enableCameraExplanation.toJson(config))
        }
    }

    fun clone(): CameraPermissionScreen {
        // Unlike the data-class copy(), which would share the nested objects, this rebuilds each
        // color from its value and clones each nested style. Changing a nested property on the
        // clone then leaves the original alone. statusBarMode is passed through unchanged.
        return CameraPermissionScreen(
            statusBarMode = statusBarMode,
            background = background.run { GalleroColor(this.value) },
            iconBackground = iconBackground.run { GalleroColor(this.value) },
            icon = icon.clone(),
            enableCameraButton = enableCameraButton.clone(),
            closeButton = closeButton.clone(),
            enableCameraTitle = enableCameraTitle.clone(),
            enableCameraExplanation = enableCameraExplanation.clone()
        )
    }

}
