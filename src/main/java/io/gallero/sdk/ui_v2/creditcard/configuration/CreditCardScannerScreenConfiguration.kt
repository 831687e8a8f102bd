/*
 * Holds every setting of the credit card scanner screen, from colors and texts to camera, finder,
 * overlays and scan behavior, as a parcelable data class whose constructor defaults form the stock
 * setup. An instance can also be built from a Map keyed by property name, or from a JSONObject
 * that is first turned into such a map. In both cases a missing key falls back to the same default
 * the primary constructor uses. toJson writes each property back under the key the map constructor
 * reads, handing the shared ToJsonConfiguration down to nested sections, while clone rebuilds the
 * instance with each nested section cloned. Default values are spelled out twice, in the primary
 * and map constructors, so changing one means changing the other.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.EdgeInsets
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import kotlin.jvm.JvmStatic
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * @property version The version of the configuration.
 * @property screen A unique identifier of the screen represented by this configuration.
 * @property localization Localization for this screen.
 * @property palette Palette defines a color scheme for Gallero SDK UI.
 * @property backgroundColor The screen background color.
 * @property cameraConfiguration The configuration of the used camera.
 * @property cameraPermission The camera permission view configuration.
 * @property topUserGuidance The textual guidance shown on top of the scan view.
 * @property scanStatusUserGuidance The textual guidance that shows the scan status.
 * @property topBar The configuration of the top bar of the screen.
 * @property topBarOpenIntroScreenButton The button configuration that opens the introductory screen.
 * @property introScreen The screen shown before the scanner is used.
 * @property actionBar The action bar configuration.
 * @property viewFinder The configuration view finder whose size is defined by the aspect ratio of the desired document
 * size.
 * @property scannerConfiguration The configuration of the scanning behavior.
 * @property exampleOverlayVisible Specifies whether an example of how the credit card should be scanned is shown.
 * @property scanningProgress Describes how the progress of the detection/scanning should be visualized.
 * @property scanIncompleteDataTimeout If the incomplete data overlay is configured, use this parameter to specify the
 * timeout after which that overlay should be shown if the document data could not be detected.
 * @property successOverlay The success completion overlay.
 * @property incompleteDataOverlay The configuration of the incomplete data overlay.
 * @property sound The scan success sound configuration.
 * @property vibration The scan success vibration configuration.
 * @property keepScreenOn If set to true, the screen stays on while this screen is shown.
 */
@Parcelize
data class CreditCardScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "CreditCardScanner",
    var localization: CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization(),
    var palette: Palette = Palette(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(
        orientationLockMode = OrientationLockMode.PORTRAIT
    ),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        statusBarMode = StatusBarMode.DARK,
        background = GalleroColor("?sbColorSurface", false),
        iconBackground = GalleroColor("?sbColorOutline", false),
        icon = IconStyle(
            visible = true,
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        enableCameraButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionEnableCameraButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorOnPrimary", false),
                false
            )
        ),
        closeButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionCloseButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorPrimary", false),
                false
            )
        ),
        enableCameraTitle = StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        enableCameraExplanation = StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        )
    ),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?topUserGuidance")
    ),
    var scanStatusUserGuidance: CreditCardScanGuidanceConfiguration = CreditCardScanGuidanceConfiguration(),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        StyledText(
            true,
            "?topBarTitle"
        ),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        )
    ),
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),
    var introScreen: CreditCardScannerIntroScreenConfiguration = CreditCardScannerIntroScreenConfiguration(),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorWarning", false),
            activeForegroundColor = GalleroColor("#1C1B1F", false),
        ),
    ),
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(
            GalleroColor("?sbColorSurface", false),
            2.0
        ),
        aspectRatio = AspectRatio(width = 1.586, height = 1.0),
        minimumInsets = EdgeInsets(
            left = 24.0,
            top = 24.0,
            right = 24.0,
            bottom = 24.0,
        )
    ),
    var scannerConfiguration: CreditCardScannerConfiguration = CreditCardScannerConfiguration(),
    var exampleOverlayVisible: Boolean = true,
    var scanningProgress: CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(),
    var scanIncompleteDataTimeout: Int = 3000,
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var incompleteDataOverlay: ScanCompletionOverlay = ScanCompletionOverlay(
        StyledText(
            text = "?completionOverlayIncompleteDataMessage"
        )
    ),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var keepScreenOn: Boolean = true,
) : Parcelable {
    // Builds the configuration from a map such as a parsed JSON object. Arguments are positional,
    // so their order must follow the primary constructor's parameters; moving a parameter there
    // shifts what is read here, or stops the build when types no longer match. A key is only
    // tested with containsKey, so a present key holding null or another type makes its cast throw
    // instead of falling back. Nested sections go to each type's own map constructor, and
    // backgroundColor is read as a plain string wrapped with false. The timeout accepts any Number
    // and truncates it, so 2500.9 gives 2500.
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("version")) source["version"] as String else "1.0",
        if (source.containsKey("screen")) source["screen"] as String else "CreditCardScanner",
        if (source.containsKey("localization"))
            CreditCardScannerScreenTextLocalization(source["localization"] as Map<String, Any?>)
        else CreditCardScannerScreenTextLocalization(),
        if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),
        if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor(
            "?sbColorSurfaceLow", false
        ),
        if (source.containsKey("cameraConfiguration")) CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else
            CameraConfiguration(
                orientationLockMode = OrientationLockMode.PORTRAIT
            ),
        if (source.containsKey("cameraPermission"))
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        else CameraPermissionScreen(
            statusBarMode = StatusBarMode.DARK,
            background = GalleroColor("?sbColorSurface", false),
            iconBackground = GalleroColor("?sbColorOutline", false),
            icon = IconStyle(
                visible = true,
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            enableCameraButton = ButtonConfiguration(
                visible = true,
                text = "?cameraPermissionEnableCameraButton",
                accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    false,
                    GalleroColor("?sbColorOnPrimary", false),
                    false
                )
            ),
            closeButton = ButtonConfiguration(
                visible = true,
                text = "?cameraPermissionCloseButton",
                accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    false,
                    GalleroColor("?sbColorPrimary", false),
                    false
                )
            ),
            enableCameraTitle = StyledText(
                text = "?cameraPermissionEnableCameraTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            enableCameraExplanation = StyledText(
                text = "?cameraPermissionEnableCameraExplanation",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            )
        ),
        if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>) else
            UserGuidanceConfiguration(
                title = StyledText(text = "?topUserGuidance")
            ),
        if (source.containsKey("scanStatusUserGuidance")) CreditCardScanGuidanceConfiguration(source["scanStatusUserGuidance"] as Map<String, Any?>) else
            CreditCardScanGuidanceConfiguration(),
        if (source.containsKey("topBar"))
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        else TopBarConfiguration(
            StyledText(
                true,
                "?topBarTitle"
            ),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            )
        ),
        if (source.containsKey("topBarOpenIntroScreenButton"))
            IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>)
        else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
        ),
        if (source.containsKey("introScreen")) CreditCardScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>) else
            CreditCardScannerIntroScreenConfiguration(),
        if (source.containsKey("actionBar")) ActionBarConfiguration(source["actionBar"] as Map<String, Any?>) else
            ActionBarConfiguration(
                flipCameraButton = RoundButton(
                    false,
                    accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
                    backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                    activeBackgroundColor = GalleroColor("?sbColorWarning", false),
                    activeForegroundColor = GalleroColor("#1C1B1F", false),
                ),
            ),
        if (source.containsKey("viewFinder")) PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else
            PermanentViewFinderConfiguration(
                style = FinderCorneredStyle(
                    GalleroColor("?sbColorSurface", false),
                    2.0
                ),
                aspectRatio = AspectRatio(width = 1.586, height = 1.0),
                minimumInsets = EdgeInsets(
                    left = 24.0,
                    top = 24.0,
                    right = 24.0,
                    bottom = 24.0,
                )
            ),
        if (source.containsKey("scannerConfiguration")) CreditCardScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>) else
            CreditCardScannerConfiguration(),
        if (source.containsKey("exampleOverlayVisible")) source["exampleOverlayVisible"] as Boolean else true,
        if (source.containsKey("scanningProgress")) CreditCardScanningProgressConfiguration(source["scanningProgress"] as Map<String, Any?>) else
            CreditCardScanningProgressConfiguration(),
        if (source.containsKey("scanIncompleteDataTimeout")) (source["scanIncompleteDataTimeout"] as Number).toInt() else 3000,
        if (source.containsKey("successOverlay")) ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>) else ScanCompletionOverlay(),
        if (source.containsKey("incompleteDataOverlay")) ScanCompletionOverlay(source["incompleteDataOverlay"] as Map<String, Any?>) else
            ScanCompletionOverlay(
                StyledText(
                    text = "?completionOverlayIncompleteDataMessage"
                )
            ),
        if (source.containsKey("sound")) Sound(source["sound"] as Map<String, Any?>) else Sound(),
        if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(),
        if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true,
    )

    // Converts the JSON object with toMap and hands the result to the map constructor, so key
    // lookup, defaults and cast rules there apply unchanged; nested sections must come out of that
    // conversion as maps for their casts to succeed.
    constructor(json: JSONObject) : this(json.toMap())

    // Serializes all 23 properties under the same keys the map constructor looks for, so each
    // value written here lines up with its parameter when the object is read back through the
    // JSONObject constructor. The passed config is forwarded to every nested section's toJson
    // except backgroundColor, whose toJson takes no argument.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // A fresh JSONObject is created on each call and nothing is cached, so two calls with
        // different configs produce separate results.
        val json = JSONObject()
        // version and screen go out as plain strings, which matches the String casts the map
        // constructor applies when reading them back.
        json.put("version", version)
        json.put("screen", screen)
        // From here on each nested section is stored as the value its own toJson returns, and the
        // config is passed along so nested output follows the same serialization settings.
        json.put("localization", localization.toJson(config))
        json.put("palette", palette.toJson(config))
        // Because this toJson takes no config, the chosen ToJsonConfiguration has no effect on how
        // the background color is written.
        json.put("backgroundColor", backgroundColor.toJson())
        // Every key is written even when its value is still the default, so reading this JSON back
        // always takes the map branch for each key rather than the inline defaults of the map
        // constructor.
        json.put("cameraConfiguration", cameraConfiguration.toJson(config))
        json.put("cameraPermission", cameraPermission.toJson(config))
        json.put("topUserGuidance", topUserGuidance.toJson(config))
        json.put("scanStatusUserGuidance", scanStatusUserGuidance.toJson(config))
        json.put("topBar", topBar.toJson(config))
        json.put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
        json.put("introScreen", introScreen.toJson(config))
        json.put("actionBar", actionBar.toJson(config))
        json.put("viewFinder", viewFinder.toJson(config))
        json.put("scannerConfiguration", scannerConfiguration.toJson(config))
        // Boolean flags are stored as raw values; on reading they must still be Booleans, since
        // the map constructor casts them directly without conversion.
        json.put("exampleOverlayVisible", exampleOverlayVisible)
        json.put("scanningProgress", scanningProgress.toJson(config))
        // The timeout goes out as an Int; the map constructor reads it through Number.toInt(), so
        // it survives a round trip even if a JSON layer turns it into a Long or Double, with any
        // fraction dropped.
        json.put("scanIncompleteDataTimeout", scanIncompleteDataTimeout)
        json.put("successOverlay", successOverlay.toJson(config))
        json.put("incompleteDataOverlay", incompleteDataOverlay.toJson(config))
        // Order of the put calls carries no meaning, unlike the positional arguments of the map
        // constructor, so sections can be rearranged here without effect on reading.
        json.put("sound", sound.toJson(config))
        json.put("vibration", vibration.toJson(config))
        json.put("keepScreenOn", keepScreenOn)
        // The returned object has exactly the 23 top-level keys written above, none left out for
        // holding default values.
        return json
    }

    // Produces a copy in which strings, Boolean flags and the timeout are copied by value and each
    // nested section is replaced by the result of its own clone(), instead of sharing references
    // as the data class copy() would. Since most properties are var, this keeps reassignments on
    // the copy from reaching the original, and nested changes stay apart as far as each nested
    // clone() separates them.
    fun clone(): CreditCardScannerScreenConfiguration {
        // Named arguments are used here, so unlike the map constructor this call does not depend
        // on parameter order. backgroundColor is rebuilt from its value alone through a
        // one-argument GalleroColor constructor rather than cloned, so only that value is carried
        // over explicitly.
        return CreditCardScannerScreenConfiguration(
            version = version,
            screen = screen,
            localization = localization.clone(),
            palette = palette.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            cameraConfiguration = cameraConfiguration.clone(),
            cameraPermission = cameraPermission.clone(),
            topUserGuidance = topUserGuidance.clone(),
            scanStatusUserGuidance = scanStatusUserGuidance.clone(),
            topBar = topBar.clone(),
            topBarOpenIntroScreenButton = topBarOpenIntroScreenButton.clone(),
            introScreen = introScreen.clone(),
            actionBar = actionBar.clone(),
            viewFinder = viewFinder.clone(),
            scannerConfiguration = scannerConfiguration.clone(),
            exampleOverlayVisible = exampleOverlayVisible,
            scanningProgress = scanningProgress.clone(),
            scanIncompleteDataTimeout = scanIncompleteDataTimeout,
            successOverlay = successOverlay.clone(),
            incompleteDataOverlay = incompleteDataOverlay.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            keepScreenOn = keepScreenOn,
        )
    }

    // Gives the class a static-style entry point for the stock configuration.
    companion object {
        @JvmStatic
        fun default(): CreditCardScannerScreenConfiguration {
            // Each call builds a new instance from the primary constructor's defaults; Kotlin
            // evaluates the default expressions again on every call, so nested sections are fresh
            // too and callers can change the result without affecting configurations from other
            // calls.
            return CreditCardScannerScreenConfiguration()
        }
    }
}
