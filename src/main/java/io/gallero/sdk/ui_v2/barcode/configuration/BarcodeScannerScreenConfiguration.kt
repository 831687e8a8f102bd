/*
 * Holds every option for the barcode scanner screen, from colours and texts to camera, scanner and
 * feedback settings, and moves them between four forms. Instances come from the primary
 * constructor's defaults, from a string-keyed map, or from a JSONObject that is first turned into
 * such a map; toJson writes the same key names back out. clone builds a copy by calling clone on
 * each nested section. writeToParcel and CREATOR carry an instance through an Android Parcel, and
 * both must keep the exact field order of the primary constructor's parameters.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.SoundType
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import org.json.JSONObject

/**
 * Suppresses the magic-number lint so the literal widths, radii and ratios in the defaults need no
 * named constants. Every parameter has a default, so the no-argument call used by default() yields
 * a complete screen. Only version and screen are read-only; the rest may be reassigned after
 * construction.
 */
@Suppress("MagicNumber")
data class BarcodeScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "BarcodeScanner",

    var palette: Palette = Palette(
        GalleroColor("#C8193C", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FF3737", false),
        GalleroColor("#4EFFB4", false),
        GalleroColor("#FFCE5C", false),
        GalleroColor("#FFEDEE", false),
        GalleroColor("#F5F5F5", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#C8193C", false),
        GalleroColor("#FFFFFF", false),
        GalleroColor("#EFEFEF", false),
        GalleroColor("#707070", false),
        GalleroColor("#000000", false),
        GalleroColor("#00000026", false),
        GalleroColor("#0000007A", false),
        GalleroColor("#000000A3", false),
    ),
    var localization: BarcodeTextLocalization = BarcodeTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(
            text = "?topBarTitle",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        mode = TopBarMode.SOLID,
        statusBarMode = StatusBarMode.LIGHT,
        backgroundColor = GalleroColor("?sbColorPrimary", false),
        cancelButton = ButtonConfiguration(
            visible = true,
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(
                strokeColor = GalleroColor("#00000000", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                true,
                GalleroColor("?sbColorOnPrimary", false),
                false,
            ),
        ),
    ),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flashButton = RoundButton(
            visible = true,
            accessibilityDescription = "?accessibilityDescriptionFlashButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorWarning", false),
            activeForegroundColor = GalleroColor("#1C1B1F", false),
        ),
        zoomButton = RoundButton(
            visible = true,
            accessibilityDescription = "?accessibilityDescriptionZoomButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            activeForegroundColor = GalleroColor("?sbColorOnPrimary", false),
        ),
        flipCameraButton = RoundButton(
            visible = true,
            accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorWarning", false),
            activeForegroundColor = GalleroColor("#1C1B1F", false),
        ),
    ),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(
        style = FinderCorneredStyle(
            strokeColor = GalleroColor("?sbColorSurface", false),
            strokeWidth = 2.0,
            cornerRadius = 10.0,
        ),
        overlayColor = GalleroColor("?sbColorSurfaceLow", false),
        aspectRatio = AspectRatio(1.0, 1.0),
        visible = true,
    ),
    var userGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        visible = true,
        title = StyledText(
            text = "?userGuidance",
            color = GalleroColor("?sbColorOnPrimary", false),
        ),
        background = BackgroundStyle(
            strokeColor = GalleroColor("#00000000", false),
            fillColor = GalleroColor("?sbColorSurfaceLow", false),
            strokeWidth = 0.0,
        ),
    ),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        statusBarMode = StatusBarMode.DARK,
        background = GalleroColor("?sbColorSurface", false),
        iconBackground = GalleroColor("?sbColorOutline", false),
        icon = IconStyle(
            visible = true,
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        enableCameraButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionEnableCameraButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                strokeColor = GalleroColor("?sbColorPrimary", false),
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorOnPrimary", false),
                false,
            ),
        ),
        closeButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionCloseButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
            background = BackgroundStyle(
                strokeColor = GalleroColor("#00000000", false),
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0,
            ),
            foreground = ForegroundStyle(
                false,
                GalleroColor("?sbColorPrimary", false),
                false,
            ),
        ),
        enableCameraTitle = StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        enableCameraExplanation = StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
    ),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var scannerConfiguration: BarcodeScannerConfiguration = BarcodeScannerConfiguration(
        returnBarcodeImage = true,
    ),
    var useCase: BarcodeUseCase = SingleScanningMode(),
    var sound: Sound = Sound(
        successBeepEnabled = true,
        soundType = SoundType.MODERN_BEEP,
    ),
    var vibration: Vibration = Vibration(
        enabled = true,
    ),
    var timeouts: Timeouts = Timeouts(0, 0),
    var keepScreenOn: Boolean = true,
) : Parcelable {
    // Builds a configuration field by field: a key that is present is parsed, and an absent key
    // falls back to a default written out here. Presence is tested with containsKey, so a key
    // mapped to null counts as present and its cast throws instead of using the default; a value
    // of the wrong type throws ClassCastException. These fallbacks repeat the primary
    // constructor's defaults, so an empty map gives the same result as default() only while both
    // lists agree.
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) { source["version"] as String } else { "1.0" },
        screen = if (source.containsKey("screen")) { source["screen"] as String } else { "BarcodeScanner" },
        palette = if (source.containsKey("palette")) {
            // The cast to Map<String, Any?> only checks that the value is a Map, since generic
            // types are erased; wrong entry types surface later inside Palette's own map
            // constructor.
            Palette(source["palette"] as Map<String, Any?>)
        } else {
            // Sixteen colours passed by position, so what each one means rests solely on the order
            // of Palette's parameters; this list repeats the primary constructor's palette, and
            // both must change together.
            Palette(
                GalleroColor("#C8193C", false),
                GalleroColor("#F5F5F5", false),
                GalleroColor("#FF3737", false),
                GalleroColor("#4EFFB4", false),
                GalleroColor("#FFCE5C", false),
                GalleroColor("#FFEDEE", false),
                GalleroColor("#F5F5F5", false),
                GalleroColor("#FFFFFF", false),
                GalleroColor("#C8193C", false),
                GalleroColor("#FFFFFF", false),
                GalleroColor("#EFEFEF", false),
                GalleroColor("#707070", false),
                GalleroColor("#000000", false),
                GalleroColor("#00000026", false),
                GalleroColor("#0000007A", false),
                GalleroColor("#000000A3", false),
            )
        },
        localization = if (source.containsKey("localization")) {
            // Each nested section is handed its whole sub-map to parse; the defaults written in
            // this constructor apply only when the section's key is missing entirely, never to
            // single missing entries inside it.
            BarcodeTextLocalization(source["localization"] as Map<String, Any?>)
        } else {
            // Localization has no inline default; whatever BarcodeTextLocalization's own
            // no-argument constructor gives is used here and in the primary constructor alike.
            BarcodeTextLocalization()
        },
        backgroundColor = if (source.containsKey("backgroundColor")) {
            // The colour arrives as a plain string and is wrapped with the same second argument,
            // false, that every colour built in this class uses.
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            // Colour strings starting with a question mark are passed to GalleroColor unchanged,
            // just like hex strings; this class does nothing to resolve them.
            GalleroColor("?sbColorSurfaceLow", false)
        },
        topBar = if (source.containsKey("topBar")) {
            // Either the whole top bar comes from the map or the whole block below is used; there
            // is no mixing at this level.
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        } else {
            // Mirrors the primary constructor's top bar: SOLID mode, LIGHT status bar and a
            // visible cancel button whose texts are question-mark keys.
            TopBarConfiguration(
                title = StyledText(
                    text = "?topBarTitle",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                mode = TopBarMode.SOLID,
                statusBarMode = StatusBarMode.LIGHT,
                backgroundColor = GalleroColor("?sbColorPrimary", false),
                cancelButton = ButtonConfiguration(
                    visible = true,
                    text = "?topBarCancelButton",
                    accessibilityDescription = "?accessibilityDescriptionCancelButton",
                    background = BackgroundStyle(
                        strokeColor = GalleroColor("#00000000", false),
                        fillColor = GalleroColor("#00000000", false),
                        strokeWidth = 0.0,
                    ),
                    foreground = ForegroundStyle(
                        true,
                        GalleroColor("?sbColorOnPrimary", false),
                        false,
                    ),
                ),
            )
        },
        actionBar = if (source.containsKey("actionBar")) {
            // The action bar section replaces all three round buttons at once when present.
            ActionBarConfiguration(source["actionBar"] as Map<String, Any?>)
        } else {
            // Flash and flip-camera buttons share the same active colours, while the zoom button's
            // active colours equal its normal ones.
            ActionBarConfiguration(
                flashButton = RoundButton(
                    visible = true,
                    accessibilityDescription = "?accessibilityDescriptionFlashButton",
                    backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                    activeBackgroundColor = GalleroColor("?sbColorWarning", false),
                    activeForegroundColor = GalleroColor("#1C1B1F", false),
                ),
                zoomButton = RoundButton(
                    visible = true,
                    accessibilityDescription = "?accessibilityDescriptionZoomButton",
                    backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                    activeBackgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    activeForegroundColor = GalleroColor("?sbColorOnPrimary", false),
                ),
                flipCameraButton = RoundButton(
                    visible = true,
                    accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
                    backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                    foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                    activeBackgroundColor = GalleroColor("?sbColorWarning", false),
                    activeForegroundColor = GalleroColor("#1C1B1F", false),
                ),
            )
        },
        viewFinder = if (source.containsKey("viewFinder")) {
            // The finder section is parsed whole from its sub-map when present.
            ViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>)
        } else {
            // A cornered finder with stroke width 2.0 and corner radius 10.0, and an AspectRatio
            // of 1.0 to 1.0, so the default finder is square.
            ViewFinderConfiguration(
                style = FinderCorneredStyle(
                    strokeColor = GalleroColor("?sbColorSurface", false),
                    strokeWidth = 2.0,
                    cornerRadius = 10.0,
                ),
                overlayColor = GalleroColor("?sbColorSurfaceLow", false),
                aspectRatio = AspectRatio(1.0, 1.0),
                visible = true,
            )
        },
        userGuidance = if (source.containsKey("userGuidance")) {
            // Guidance visibility, title and background all come from the sub-map together when
            // the key exists.
            UserGuidanceConfiguration(source["userGuidance"] as Map<String, Any?>)
        } else {
            // Visible guidance whose title text is a question-mark key, on a background filled
            // with the same colour string as the finder overlay.
            UserGuidanceConfiguration(
                visible = true,
                title = StyledText(
                    text = "?userGuidance",
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
                background = BackgroundStyle(
                    strokeColor = GalleroColor("#00000000", false),
                    fillColor = GalleroColor("?sbColorSurfaceLow", false),
                    strokeWidth = 0.0,
                ),
            )
        },
        cameraPermission = if (source.containsKey("cameraPermission")) {
            // Both permission-screen buttons and both of its texts are replaced together whenever
            // the cameraPermission key is present.
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        } else {
            // The permission screen uses StatusBarMode.DARK where the top bar uses LIGHT; its
            // enable button uses one colour string for both stroke and fill.
            CameraPermissionScreen(
                statusBarMode = StatusBarMode.DARK,
                background = GalleroColor("?sbColorSurface", false),
                iconBackground = GalleroColor("?sbColorOutline", false),
                icon = IconStyle(
                    visible = true,
                    color = GalleroColor("?sbColorOnSurface", false),
                ),
                enableCameraButton = ButtonConfiguration(
                    visible = true,
                    text = "?cameraPermissionEnableCameraButton",
                    accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                    background = BackgroundStyle(
                        strokeColor = GalleroColor("?sbColorPrimary", false),
                        fillColor = GalleroColor("?sbColorPrimary", false),
                        strokeWidth = 0.0,
                    ),
                    foreground = ForegroundStyle(
                        false,
                        GalleroColor("?sbColorOnPrimary", false),
                        false,
                    ),
                ),
                closeButton = ButtonConfiguration(
                    visible = true,
                    text = "?cameraPermissionCloseButton",
                    accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
                    background = BackgroundStyle(
                        strokeColor = GalleroColor("#00000000", false),
                        fillColor = GalleroColor("#00000000", false),
                        strokeWidth = 0.0,
                    ),
                    foreground = ForegroundStyle(
                        false,
                        GalleroColor("?sbColorPrimary", false),
                        false,
                    ),
                ),
                enableCameraTitle = StyledText(
                    text = "?cameraPermissionEnableCameraTitle",
                    color = GalleroColor("?sbColorOnSurface", false),
                ),
                enableCameraExplanation = StyledText(
                    text = "?cameraPermissionEnableCameraExplanation",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false),
                ),
            )
        },
        cameraConfiguration = if (source.containsKey("cameraConfiguration")) {
            // Camera settings are parsed entirely by CameraConfiguration from its sub-map.
            CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>)
        } else {
            // No camera option is set here; everything comes from CameraConfiguration's own
            // defaults.
            CameraConfiguration()
        },
        scannerConfiguration = if (source.containsKey("scannerConfiguration")) {
            // A supplied scanner sub-map is parsed by BarcodeScannerConfiguration itself, so
            // returnBarcodeImage is not forced to true on this path.
            BarcodeScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>)
        } else {
            // The only scanner option set by default is returnBarcodeImage = true; the rest come
            // from BarcodeScannerConfiguration's own defaults.
            BarcodeScannerConfiguration(returnBarcodeImage = true)
        },
        useCase = if (source.containsKey("useCase")) {
            // The declared type accepts any BarcodeUseCase, and the sub-map is passed to
            // BarcodeUseCase(...) to produce one.
            BarcodeUseCase(source["useCase"] as Map<String, Any?>)
        } else {
            // Falls back to SingleScanningMode when no use case is given, matching the primary
            // constructor.
            SingleScanningMode()
        },
        sound = if (source.containsKey("sound")) {
            // Sound settings come from the sub-map as a whole when present.
            Sound(source["sound"] as Map<String, Any?>)
        } else {
            // Success beep on with the MODERN_BEEP sound type, the same default as the primary
            // constructor.
            Sound(successBeepEnabled = true, soundType = SoundType.MODERN_BEEP)
        },
        vibration = if (source.containsKey("vibration")) {
            // Vibration settings come from the sub-map as a whole when present.
            Vibration(source["vibration"] as Map<String, Any?>)
        } else {
            // Vibration is enabled by default.
            Vibration(enabled = true)
        },
        timeouts = if (source.containsKey("timeouts")) {
            // Timeouts are parsed by Timeouts from their own sub-map.
            Timeouts(source["timeouts"] as Map<String, Any?>)
        } else {
            // Timeouts gets two zero arguments, matching the primary constructor's default.
            Timeouts(0, 0)
        },
        keepScreenOn = if (source.containsKey("keepScreenOn")) {
            // Must be a real Boolean in the map; a string such as "true" fails the cast with
            // ClassCastException.
            source["keepScreenOn"] as Boolean
        } else {
            // The screen is kept on unless the map says otherwise.
            true
        },
    )

    // Converts the JSON object with toMap and delegates to the map constructor, so JSON input
    // follows the same key, default and cast rules.
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Converts the configuration to a JSON object representation.
     * @return A JSONObject containing the configuration.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().also {
            // Every field is written unconditionally, even when equal to its default, under the
            // same key names the map constructor reads.
            it.put("version", version)
            it.put("screen", screen)
            // The same config is passed down to each nested section's toJson.
            it.put("palette", palette.toJson(config))
            it.put("localization", localization.toJson(config))
            // backgroundColor.toJson is called without config, unlike the nested sections.
            it.put("backgroundColor", backgroundColor.toJson())
            it.put("topBar", topBar.toJson(config))
            it.put("actionBar", actionBar.toJson(config))
            it.put("viewFinder", viewFinder.toJson(config))
            it.put("userGuidance", userGuidance.toJson(config))
            it.put("cameraPermission", cameraPermission.toJson(config))
            it.put("cameraConfiguration", cameraConfiguration.toJson(config))
            it.put("scannerConfiguration", scannerConfiguration.toJson(config))
            it.put("useCase", useCase.toJson(config))
            it.put("sound", sound.toJson(config))
            it.put("vibration", vibration.toJson(config))
            it.put("timeouts", timeouts.toJson(config))
            // Stored as a JSON boolean, which matches the Boolean cast on the reading side.
            it.put("keepScreenOn", keepScreenOn)
        }

    // Unlike the generated copy(), which would share each nested object by reference, each nested
    // section is copied through its own clone, so the result is as independent as those clone
    // methods make it.
    fun clone(): BarcodeScannerScreenConfiguration {
        // version and screen are strings and are shared directly; backgroundColor is rebuilt from
        // its value with the one-argument GalleroColor constructor rather than cloned.
        return BarcodeScannerScreenConfiguration(
            version = version,
            screen = screen,
            palette = palette.clone(),
            localization = localization.clone(),
            backgroundColor = GalleroColor(backgroundColor.value),
            topBar = topBar.clone(),
            actionBar = actionBar.clone(),
            viewFinder = viewFinder.clone(),
            userGuidance = userGuidance.clone(),
            cameraPermission = cameraPermission.clone(),
            cameraConfiguration = cameraConfiguration.clone(),
            scannerConfiguration = scannerConfiguration.clone(),
            useCase = useCase.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            timeouts = timeouts.clone(),
            keepScreenOn = keepScreenOn,
        )
    }

    // Reports no special contents, such as file descriptors, in the parcel.
    override fun describeContents(): Int = 0

    // Writes fields in primary-constructor order. createFromParcel reads them back positionally,
    // so any reordering, insertion or removal here must be matched there and in the constructor's
    // parameter list.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        // Strings are written raw; version and screen are non-null, which the reader's !! relies
        // on.
        writeString(version)
        writeString(screen)
        writeParcelable(palette, flags)
        // Localization is written inline through its own writeToParcel, without the class-name
        // header that writeParcelable adds, so the reader must call
        // BarcodeTextLocalization.CREATOR directly at this same position.
        localization.writeToParcel(dest, flags)
        writeParcelable(backgroundColor, flags)
        writeParcelable(topBar, flags)
        writeParcelable(actionBar, flags)
        writeParcelable(viewFinder, flags)
        writeParcelable(userGuidance, flags)
        writeParcelable(cameraPermission, flags)
        writeParcelable(cameraConfiguration, flags)
        writeParcelable(scannerConfiguration, flags)
        // writeParcelable records the concrete class of useCase, so a subclass such as
        // SingleScanningMode is rebuilt as that subclass on read.
        writeParcelable(useCase, flags)
        writeParcelable(sound, flags)
        writeParcelable(vibration, flags)
        writeParcelable(timeouts, flags)
        // The Boolean goes into the parcel as an int, 1 for true and 0 for false; the reader
        // treats any non-zero value as true.
        writeInt(if (keepScreenOn) 1 else 0)
    }
    // Holds the parcel creator and the default factory, both reachable without an instance.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BarcodeScannerScreenConfiguration> =
            object : Parcelable.Creator<BarcodeScannerScreenConfiguration> {
                // Rebuilds the configuration by passing each read positionally to the primary
                // constructor, in the order writeToParcel wrote them; each !! throws if a value
                // reads back as null.
                override fun createFromParcel(parcel: Parcel): BarcodeScannerScreenConfiguration {
                    // Every nested parcelable is read with this class's class loader, so each
                    // nested class must be loadable from it.
                    return BarcodeScannerScreenConfiguration(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        BarcodeTextLocalization.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(BarcodeScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readInt() != 0,
                    )
                }

                // Used by Android to create typed arrays of this parcelable.
                override fun newArray(size: Int): Array<BarcodeScannerScreenConfiguration?> {
                    // All slots start null and are filled by the caller.
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun default(): BarcodeScannerScreenConfiguration {
            // Returns a fresh instance with every primary-constructor default, so each caller gets
            // its own mutable object.
            return BarcodeScannerScreenConfiguration()
        }
    }
}
