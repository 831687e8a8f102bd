/*
 * Holds every setting of the MRZ scanner screen in one Parcelable data class whose defaults are
 * mostly "?"-prefixed strings and nested configuration objects. An instance is built in one of
 * three ways: by the primary constructor, from a Map (key by key, falling back to the same
 * defaults), or from a JSONObject, which is first turned into a Map. toJson writes the fields back
 * under the same keys the Map constructor reads. clone gives a copy whose nested objects come from
 * their own clone methods. writeToParcel and CREATOR move an instance through a Parcel, and both
 * must keep one field order.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.mrz.MrzScannerConfiguration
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

import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration of the MRZ Scanner UI.
 */
data class MrzScannerScreenConfiguration(
    /** Version of the configuration. Defaults to "1.0". */
    val version: String = "1.0",

    /** Name of the configured screen. Used for introspection. Defaults to "MrzScanner". Do not change this value! */
    val screen: String = "MrzScanner",

    /** Configuration of the localization of texts and accessibility descriptions. */
    var localization: MrzScannerScreenTextLocalization = MrzScannerScreenTextLocalization(),

    /** Configuration of the color palette used by the UI.*/
    var palette: Palette = Palette(),

    /** Background color of the `MRZ Scanner`.*/
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow"),

    /** Configuration of the camera.*/
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),

    /** Configuration of the Camera Permission screen. */
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        StatusBarMode.DARK,
        GalleroColor("?sbColorSurface"),
        GalleroColor("?sbColorOutline"),
        IconStyle(true, GalleroColor("?sbColorOnSurface")),
        ButtonConfiguration(
            true,
            "?cameraPermissionEnableCameraButton",
            "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary"), GalleroColor("?sbColorPrimary"), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorOnPrimary"), false)
        ),
        ButtonConfiguration(
            true,
            "?cameraPermissionCloseButton",
            "?accessibilityDescriptionCameraPermissionCloseButton",
            BackgroundStyle(GalleroColor("#00000000"), GalleroColor("#00000000"), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary"), false)
        ),
        StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface")
        ),
        StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant")
        )
    ),

    /**
     * Configuration for the permanently visible user guidance at the top of the screen.
     */
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?topUserGuidance"
        )
    ),

    /**
     * Configuration for the user guidance in the viewfinder.
     */
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?finderViewUserGuidance"
        )
    ),

    /** Configuration of the top bar.*/
    var topBar: TopBarConfiguration = TopBarConfiguration(
            title = StyledText(
                visible = true,
                text = "?topBarTitle"
            ),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000"), GalleroColor("#00000000"), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary"))
            ),
        ),

    /** Configuration of the App Bar button for the intro screen.*/
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary"),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),

    /** Configuration of the intro screen.*/
    var introScreen: MrzScannerIntroScreenConfiguration = MrzScannerIntroScreenConfiguration(),

    /** Configuration of the action bar of the Scanner screen.*/
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh"),
            GalleroColor("?sbColorOnPrimary"),
            GalleroColor("?sbColorWarning"),
            GalleroColor("#1C1B1F"),
        )
    ),

    /** Configuration of the (permanently visible) viewfinder.*/
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(
            strokeColor = GalleroColor(value = "?sbColorSurface"),
            strokeWidth = 2.0
        ),
        aspectRatio = AspectRatio(-1.0, -1.0),
        minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0)
    ),

    /**
     * Configuration of the scanner in the Scan Screen.*/
    var scannerConfiguration: MrzScannerConfiguration = MrzScannerConfiguration(),

    /** Sample overlay displaying the MRZ lines.*/
    var mrzExampleOverlay: MrzFinderLayoutPreset = TwoLineMrzFinderLayoutPreset(),

    /** Configuration of the success feedback after a complete MRZ scan.*/
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),

    /** Configuration of the success sound.*/
    var sound: Sound = Sound(),

    /** Configuration of the success vibration.*/
    var vibration: Vibration = Vibration(),

    /**
     * Turn to `KeepScreenOn` flag on/off for this view.
     */
    var keepScreenOn: Boolean = true,
): Parcelable {

    // Reads each field with containsKey, so an absent key takes the default and a present key
    // replaces the whole value rather than merging with it. The defaults here repeat those of the
    // primary constructor and must be kept in step with them by hand. A present key holding null
    // or a value of another type fails its cast and throws instead of falling back.
    constructor(source: Map<String, Any?>) : this(
        version = source.let {
            // Example: {"version": "2.0"} gives "2.0", {} gives "1.0", and {"version": null}
            // throws, because containsKey is true and null cannot be cast to String.
            if (it.containsKey("version")) it["version"] as String
            else "1.0"
        },
        screen = source.let {
            // Defaults to "MrzScanner", like the primary constructor; a map may override it even
            // though the property comment says it should not change.
            if (it.containsKey("screen")) it["screen"] as String
            else "MrzScanner"
        },
        localization = source.let {
            // The nested value must itself be a Map; the cast is unchecked, so a map with wrong
            // inner types only fails later, inside the nested constructor.
            if (it.containsKey("localization")) {
                // Parsing is recursive: the nested map goes to the localization type's own Map
                // constructor, which applies its own defaults for missing keys.
                MrzScannerScreenTextLocalization(it["localization"] as Map<String, Any?>)
            }
            else MrzScannerScreenTextLocalization()
        },
        palette = source.let {
            // As with the other nested objects, a partial palette map is completed by Palette's
            // Map constructor, not by this class.
            if (it.containsKey("palette")) Palette(it["palette"] as Map<String, Any?>)
            else Palette()
        },
        backgroundColor = source.let {
            // Unlike most fields, the colour is read from a plain String, not a nested map, and
            // the default matches the primary constructor's.
            if (it.containsKey("backgroundColor")) GalleroColor(it["backgroundColor"] as String)
            else GalleroColor("?sbColorSurfaceLow")
        },
        cameraConfiguration = source.let {
            // Only the absent-key default locks orientation to portrait; a supplied map gets
            // whatever CameraConfiguration's Map constructor decides.
            if (it.containsKey("cameraConfiguration")) CameraConfiguration(it["cameraConfiguration"] as Map<String, Any?>)
            else CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT)
        },
        cameraPermission = source.let {
            // The fallback repeats the primary default positionally, so its arguments must stay in
            // the order of the CameraPermissionScreen constructor parameters.
            if (it.containsKey("cameraPermission")) CameraPermissionScreen(it["cameraPermission"] as Map<String, Any?>)
            else CameraPermissionScreen(
                StatusBarMode.DARK,
                GalleroColor("?sbColorSurface"),
                GalleroColor("?sbColorOutline"),
                IconStyle(true, GalleroColor("?sbColorOnSurface")),
                ButtonConfiguration(
                    true,
                    "?cameraPermissionEnableCameraButton",
                    "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                    BackgroundStyle(GalleroColor("?sbColorPrimary"), GalleroColor("?sbColorPrimary"), 0.0),
                    ForegroundStyle(false, GalleroColor("?sbColorOnPrimary"), false)
                ),
                ButtonConfiguration(
                    true,
                    "?cameraPermissionCloseButton",
                    "?accessibilityDescriptionCameraPermissionCloseButton",
                    BackgroundStyle(GalleroColor("#00000000"), GalleroColor("#00000000"), 0.0),
                    ForegroundStyle(false, GalleroColor("?sbColorPrimary"), false)
                ),
                StyledText(
                    text = "?cameraPermissionEnableCameraTitle",
                    color = GalleroColor("?sbColorOnSurface")
                ),
                StyledText(
                    text = "?cameraPermissionEnableCameraExplanation",
                    color = GalleroColor("?sbColorOnSurfaceVariant")
                )
            )
        },
        topUserGuidance = source.let {
            // The default guidance differs from the viewfinder guidance below only in its text
            // key.
            if (it.containsKey("topUserGuidance")) UserGuidanceConfiguration(it["topUserGuidance"] as Map<String, Any?>)
            else UserGuidanceConfiguration(
                title = StyledText(
                    text = "?topUserGuidance"
                )
            )
        },
        finderViewUserGuidance = source.let {
            // A supplied map replaces the whole guidance configuration, including the title text
            // key.
            if (it.containsKey("finderViewUserGuidance")) UserGuidanceConfiguration(it["finderViewUserGuidance"] as Map<String, Any?>)
            else UserGuidanceConfiguration(
                title = StyledText(
                    text = "?finderViewUserGuidance"
                )
            )
        },
        topBar = source.let {
            // The default keeps the title visible and gives the cancel button transparent
            // backgrounds, the same as the primary constructor's default.
            if (it.containsKey("topBar")) TopBarConfiguration(it["topBar"] as Map<String, Any?>)
            else TopBarConfiguration(
                title = StyledText(
                    visible = true,
                    text = "?topBarTitle",
                ),
                cancelButton = ButtonConfiguration(
                    text = "?topBarCancelButton",
                    accessibilityDescription = "?accessibilityDescriptionCancelButton",
                    background = BackgroundStyle(GalleroColor("#00000000"), GalleroColor("#00000000"), 0.0),
                    foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary"))
                )
            )
        },
        topBarOpenIntroScreenButton = source.let {
            // The fallback sets only colour and accessibility description and leaves every other
            // IconButton parameter at its own default.
            if (it.containsKey("topBarOpenIntroScreenButton")) IconButton(it["topBarOpenIntroScreenButton"] as Map<String, Any?>)
            else IconButton(
                color = GalleroColor("?sbColorOnPrimary"),
                accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
            )
        },
        introScreen = source.let {
            // Missing intro screen settings fall back to that type's no-argument constructor.
            if (it.containsKey("introScreen")) MrzScannerIntroScreenConfiguration(it["introScreen"] as Map<String, Any?>)
            else MrzScannerIntroScreenConfiguration()
        },
        actionBar = source.let {
            // The default flip-camera button is built positionally; its argument order must match
            // RoundButton's constructor.
            if (it.containsKey("actionBar")) ActionBarConfiguration(it["actionBar"] as Map<String, Any?>)
            else ActionBarConfiguration(
                flipCameraButton = RoundButton(
                    false,
                    "?accessibilityDescriptionFlipCameraButton",
                    GalleroColor("?sbColorSurfaceHigh"),
                    GalleroColor("?sbColorOnPrimary"),
                    GalleroColor("?sbColorWarning"),
                    GalleroColor("#1C1B1F"),
                )
            )
        },
        viewFinder = source.let {
            // The default aspect ratio of (-1.0, -1.0) and the 24.0 insets on each of the four
            // sides are repeated from the primary constructor.
            if (it.containsKey("viewFinder")) PermanentViewFinderConfiguration(it["viewFinder"] as Map<String, Any?>)
            else PermanentViewFinderConfiguration(
                style = FinderCorneredStyle(strokeColor = GalleroColor(value = "?sbColorSurface"), strokeWidth = 2.0),
                aspectRatio = AspectRatio(-1.0, -1.0),
                minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0)
            )
        },
        scannerConfiguration = source.let {
            // The scanner engine settings come from MrzScannerConfiguration's own Map constructor
            // when present.
            if (it.containsKey("scannerConfiguration")) MrzScannerConfiguration(it["scannerConfiguration"] as Map<String, Any?>)
            else MrzScannerConfiguration()
        },
        mrzExampleOverlay = source.let {
            // A supplied map is passed to MrzFinderLayoutPreset(map); without one, the two-line
            // preset is used, as in the primary constructor.
            if (it.containsKey("mrzExampleOverlay")) MrzFinderLayoutPreset(it["mrzExampleOverlay"] as Map<String, Any?>)
            else TwoLineMrzFinderLayoutPreset()
        },
        successOverlay = source.let {
            // Success overlay, sound and vibration each fall back to their own no-argument
            // defaults when their keys are absent.
            if (it.containsKey("successOverlay")) ScanCompletionOverlay(it["successOverlay"] as Map<String, Any?>)
            else ScanCompletionOverlay()
        },
        sound = source.let {
            if (it.containsKey("sound")) Sound(it["sound"] as Map<String, Any?>)
            else Sound()
        },
        vibration = source.let {
            if (it.containsKey("vibration")) Vibration(it["vibration"] as Map<String, Any?>)
            else Vibration()
        },
        keepScreenOn = source.let {
            // The value must already be a Boolean; a number such as 1 or a string "true" fails the
            // cast.
            if (it.containsKey("keepScreenOn")) it["keepScreenOn"] as Boolean
            else true
        }
    )

    // Converts the JSON object with toMap and hands it to the Map constructor, so missing JSON
    // keys receive the same defaults; @Throws declares JSONException for Java callers.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    // Writes all 20 fields under the keys the Map constructor reads, and passes config down to
    // every nested toJson that accepts it. This lets the result be fed back through the JSONObject
    // constructor.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) =
        JSONObject()
            .apply {
                // The this@MrzScannerScreenConfiguration label names the configuration's
                // properties explicitly, because inside apply the receiver is the JSONObject being
                // filled.
                put("version", this@MrzScannerScreenConfiguration.version)
                put("screen", this@MrzScannerScreenConfiguration.screen)
                put("localization", this@MrzScannerScreenConfiguration.localization.toJson(config))
                put("palette", this@MrzScannerScreenConfiguration.palette.toJson(config))
                // The colour's toJson is the only nested call here that takes no config argument.
                put("backgroundColor", this@MrzScannerScreenConfiguration.backgroundColor.toJson())
                put("cameraConfiguration", this@MrzScannerScreenConfiguration.cameraConfiguration.toJson(config))
                put("cameraPermission", this@MrzScannerScreenConfiguration.cameraPermission.toJson(config))
                put("topUserGuidance", this@MrzScannerScreenConfiguration.topUserGuidance.toJson(config))
                put("finderViewUserGuidance", this@MrzScannerScreenConfiguration.finderViewUserGuidance.toJson(config))
                put("topBar", this@MrzScannerScreenConfiguration.topBar.toJson(config))
                put("topBarOpenIntroScreenButton", this@MrzScannerScreenConfiguration.topBarOpenIntroScreenButton.toJson(config))
                put("introScreen", this@MrzScannerScreenConfiguration.introScreen.toJson(config))
                put("actionBar", this@MrzScannerScreenConfiguration.actionBar.toJson(config))
                put("viewFinder", this@MrzScannerScreenConfiguration.viewFinder.toJson(config))
                put("scannerConfiguration", this@MrzScannerScreenConfiguration.scannerConfiguration.toJson(config))
                put("mrzExampleOverlay", this@MrzScannerScreenConfiguration.mrzExampleOverlay.toJson(config))
                put("successOverlay", this@MrzScannerScreenConfiguration.successOverlay.toJson(config))
                put("sound", this@MrzScannerScreenConfiguration.sound.toJson(config))
                put("vibration", this@MrzScannerScreenConfiguration.vibration.toJson(config))
                // The Boolean is stored as-is, which matches the Boolean cast the Map constructor
                // applies when reading it back.
                put("keepScreenOn", this@MrzScannerScreenConfiguration.keepScreenOn)
            }

    // Strings and the Boolean are passed directly, the colour is rebuilt from its value, and each
    // other nested object comes from its own clone. Unlike the data class copy(), which would
    // share the nested references, this does not reuse them. A new field must be added here as
    // well as in toJson, the Map constructor and the parcel code.
    fun clone() = MrzScannerScreenConfiguration(
        version = version,
        screen = screen,
        localization = localization.clone(),
        palette = palette.clone(),
        backgroundColor = GalleroColor(backgroundColor.value),
        cameraConfiguration = cameraConfiguration.clone(),
        cameraPermission = cameraPermission.clone(),
        topUserGuidance = topUserGuidance.clone(),
        finderViewUserGuidance = finderViewUserGuidance.clone(),
        topBar = topBar.clone(),
        topBarOpenIntroScreenButton = topBarOpenIntroScreenButton.clone(),
        introScreen = introScreen.clone(),
        actionBar = actionBar.clone(),
        viewFinder = viewFinder.clone(),
        scannerConfiguration = scannerConfiguration.clone(),
        mrzExampleOverlay = mrzExampleOverlay.clone(),
        successOverlay = successOverlay.clone(),
        sound = sound.clone(),
        vibration = vibration.clone(),
        keepScreenOn = keepScreenOn,
    )

    // Returns 0, declaring no special contents such as file descriptors in the parcel.
    override fun describeContents(): Int = 0

    // Writes fields in exactly the order createFromParcel reads them; reordering or adding a field
    // on only one side misaligns every later read.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The two strings come first and are read back with a non-null assertion.
        dest.writeString(version)
        dest.writeString(screen)
        // Localization is written inline through its own writeToParcel with no class name, so the
        // reader must call its CREATOR directly rather than readParcelable.
        localization.writeToParcel(dest, flags)
        // writeParcelable records the class name before the data, which is what lets
        // readParcelable with a class loader rebuild each nested object.
        dest.writeParcelable(palette, flags)
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(cameraConfiguration, flags)
        dest.writeParcelable(cameraPermission, flags)
        dest.writeParcelable(topUserGuidance, flags)
        dest.writeParcelable(finderViewUserGuidance, flags)
        dest.writeParcelable(topBar, flags)
        dest.writeParcelable(topBarOpenIntroScreenButton, flags)
        // The intro screen is written inline like localization and is read back through its
        // CREATOR at the same position.
        introScreen.writeToParcel(dest, flags)
        dest.writeParcelable(actionBar, flags)
        dest.writeParcelable(viewFinder, flags)
        dest.writeParcelable(scannerConfiguration, flags)
        // Because writeParcelable stores the concrete class, a subclass such as the two-line
        // preset is rebuilt as that subclass on read.
        dest.writeParcelable(mrzExampleOverlay, flags)
        dest.writeParcelable(successOverlay, flags)
        dest.writeParcelable(sound, flags)
        dest.writeParcelable(vibration, flags)
        // Parcel has no Boolean writer in this code path, so the flag is stored as 1 or 0 and
        // decoded with != 0.
        dest.writeInt(if (keepScreenOn) 1 else 0)
    }

    // Holds the Parcelable creator and a factory for the default configuration.
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MrzScannerScreenConfiguration> =
            object : Parcelable.Creator<MrzScannerScreenConfiguration> {
                // Arguments are positional, in the primary constructor's parameter order, which
                // equals the write order. Each readParcelable infers its type from the parameter
                // and uses this class's loader to resolve nested classes. The !! throws if a null
                // was read.
                override fun createFromParcel(parcel: Parcel) =
                    MrzScannerScreenConfiguration(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        MrzScannerScreenTextLocalization.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        MrzScannerIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readParcelable(MrzScannerScreenConfiguration::class.java.classLoader)!!,
                        parcel.readInt() != 0,
                    )

                // Supplies an array of nulls of the requested size, as the Creator contract
                // expects.
                override fun newArray(size: Int): Array<MrzScannerScreenConfiguration?> = arrayOfNulls(size)
            }

        @JvmStatic
        fun default() = MrzScannerScreenConfiguration()

    }
}
