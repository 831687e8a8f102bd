/*
 * Holds every setting of the VIN scanner screen in one mutable data class and moves it between
 * three forms: a JSONObject, a key-value map and an Android Parcel. toJson writes each property
 * under its own name and nests the toJson output of each sub-configuration. The JSONObject
 * constructor converts its input with toMap and hands it to the map constructor, which reads the
 * same names back and uses a built-in default for every key that is absent. writeToParcel and
 * CREATOR.createFromParcel form a second round trip, and it works only while both sides visit the
 * properties in one fixed sequence. clone builds a separate instance from cloned or rebuilt nested
 * objects, and default() returns an instance with every default.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.FinderCorneredStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.PermanentViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.vin.VinScannerConfiguration
import org.json.JSONObject

/**
 * Twenty-four constructor properties each have a default, so VinScannerScreenConfiguration() alone
 * yields a complete screen setup. version and screen are read-only, and all the others can be
 * reassigned after construction. As a data class it gets equals, hashCode and copy over these same
 * properties, and copy reuses the nested object references, which clone below avoids. The map
 * constructor repeats every default literally in its else branches. A changed default must be
 * changed in both places, or a map that lacks the key will produce a different value than the
 * no-argument constructor.
 */
data class VinScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "VINScanner",
    /** Texts used on the VIN scanner screen. */
    var localization: VinScannerScreenTextLocalization = VinScannerScreenTextLocalization(),
    /** Color palette of the screen. */
    var palette: Palette = Palette(),
    /** Background color of the VIN scanner screen. */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    /** Camera settings. */
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(
        orientationLockMode = OrientationLockMode.PORTRAIT,
    ),
    /** Configuration of the camera permission screen. */
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        statusBarMode = StatusBarMode.DARK,
        background = GalleroColor("?sbColorSurface", false),
        iconBackground = GalleroColor("?sbColorOutline", false),
        icon = IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        enableCameraButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionEnableCameraButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.toDouble(),
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false),
        ),
        closeButton = ButtonConfiguration(
            visible = true,
            text = "?cameraPermissionCloseButton",
            accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.toDouble(),
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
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
    /** Text configuration for the guidance presented above the finder area. */
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?topUserGuidance",
        ),
    ),
    /** Text configuration for the guidance displayed inside the viewfinder area. */
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?finderViewUserGuidance",
        ),
    ),
    /** Top bar title and cancel button. */
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(
            text = "?topBarTitle",
            visible = true,
        ),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.toDouble(),
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false),
            ),
        ),
        ),
    /** Button in the top bar that opens the intro screen. */
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),
    /** Configuration of the intro screen. */
    var introScreen: VinScannerIntroScreenConfiguration = VinScannerIntroScreenConfiguration(),
    /** Action bar configuration. */
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            visible = false,
            accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
            backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
            foregroundColor = GalleroColor("?sbColorOnPrimary", false),
            activeBackgroundColor = GalleroColor("?sbColorWarning", false),
            activeForegroundColor = GalleroColor("#1C1B1F", false),
        ),
    ),
    /** Viewfinder appearance and aspect ratio. */
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(
            strokeColor = GalleroColor("?sbColorSurface", false),
            strokeWidth = 2.toDouble(),
        ),
        aspectRatio = AspectRatio(
            width = 5.toDouble(),
            height = 1.toDouble(),
        ),
        preferredHeight = 56.0,
    ),
    var scannerConfiguration: VinScannerConfiguration = VinScannerConfiguration(),
    /** Defines whether boxes should be drawn around recognized words. */
    var shouldShowWordBoxes: Boolean = true,
    /** Defines the color that fills recognized text boxes. */
    var wordBoxesFillColor: GalleroColor = GalleroColor("#33CCE54C", false),
    /** Defines the color used for the text box outline. */
    var wordBoxesLineColor: GalleroColor = GalleroColor("#33CCE599", false),
    /** Enables the confirmation alert dialog for the detected VIN. */
    var confirmationAlertDialogEnabled: Boolean = false,
    /** Confirmation dialog texts, colors and button configuration. */
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(
            text = "?vinConfirmationAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false),
        ),
        subtitle = StyledText(
            color = GalleroColor("?sbColorOnSurfaceVariant", false),
        ),
        sheetColor = GalleroColor("?sbColorSurface", false),
        modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
        dividerColor = GalleroColor("?sbColorOutline", false),
        okButton = ButtonConfiguration(
            visible = true,
            text = "?vinConfirmationAlertSubmitButton",
            accessibilityDescription = "?accessibilityDescriptionConfirmationSubmitButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 1.toDouble(),
            ),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
        ),
        cancelButton = ButtonConfiguration(
            visible = true,
            text = "?vinConfirmationAlertCancelButton",
            accessibilityDescription = "?accessibilityDescriptionConfirmationCancelButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 1.toDouble(),
            ),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
        ),
    ),
    /** Overlay displayed after a successful scan. */
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    /** Sound feedback configuration. */
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    /** Keeps the screen awake while the VIN scanner is active. */
    var keepScreenOn: Boolean = true,
) : Parcelable {

    // Serializes every property into a new JSONObject under a key equal to its property name, so
    // the output uses exactly the names the map constructor looks up. The single config argument
    // is passed down to each nested toJson call, so one setting applies across the whole tree.
    // With all defaults, the result holds "version" = "1.0", "screen" = "VINScanner",
    // "shouldShowWordBoxes" = true, "confirmationAlertDialogEnabled" = false and "keepScreenOn" =
    // true, plus the nested output of each sub-configuration, for 24 keys in all.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()) = JSONObject().apply {
        // version and screen are copied verbatim as strings, and the map constructor casts them
        // back with as String, so a non-string value under either key fails there instead of
        // falling back to a default.
        put("version", version)
        put("screen", screen)
        // The map constructor casts each nested entry such as this one to Map<String, Any?>.
        // Whatever produced the map must therefore have turned every nested JSON object into a
        // map, or the cast fails when the configuration is read back.
        put("localization", localization.toJson(config))
        put("palette", palette.toJson(config))
        // GalleroColor is written without the config, unlike the nested configuration objects. The
        // same holds for the two word-box colors below. In the map constructor, a color is read
        // back as a plain string.
        put("backgroundColor", backgroundColor.toJson())
        // The cameraConfiguration default locks the orientation to portrait. Once it is
        // serialized, the map constructor takes whatever this nested entry holds and builds a
        // CameraConfiguration from it, so the portrait default is not reapplied on read.
        put("cameraConfiguration", cameraConfiguration.toJson(config))
        // The cameraPermission default carries two full buttons and two styled texts. A JSON that
        // includes this key replaces that whole default with what the nested map contains, not
        // field by field at this level.
        put("cameraPermission", cameraPermission.toJson(config))
        put("topUserGuidance", topUserGuidance.toJson(config))
        put("finderViewUserGuidance", finderViewUserGuidance.toJson(config))
        put("topBar", topBar.toJson(config))
        // The open-intro button and introScreen are separate keys. If the JSON carries only one of
        // them, the other falls back to its own default on read.
        put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
        // In JSON, introScreen goes through its toJson like the others. In the parcel, it is
        // written directly with writeToParcel rather than writeParcelable, so the two formats
        // treat it differently.
        put("introScreen", introScreen.toJson(config))
        put("actionBar", actionBar.toJson(config))
        put("viewFinder", viewFinder.toJson(config))
        // The recognizer settings travel with the screen settings, so a single JSON object
        // restores both the look of the screen and its VinScannerConfiguration.
        put("scannerConfiguration", scannerConfiguration.toJson(config))
        // Booleans are stored as JSON booleans, and the map constructor reads them with as
        // Boolean. A string such as "true" under this key would therefore make the cast fail
        // instead of being parsed.
        put("shouldShowWordBoxes", shouldShowWordBoxes)
        put("wordBoxesFillColor", wordBoxesFillColor.toJson())
        put("wordBoxesLineColor", wordBoxesLineColor.toJson())
        // The enable flag and the dialog configuration are separate keys. Turning the flag off
        // does not remove the dialog settings from the output.
        put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
        // The dialog is serialized even when confirmationAlertDialogEnabled is false, so a later
        // toggle of the flag keeps the same dialog texts and colors.
        put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
        put("successOverlay", successOverlay.toJson(config))
        put("sound", sound.toJson(config))
        put("vibration", vibration.toJson(config))
        // keepScreenOn is the last key written, and the map constructor defaults it to true when
        // the key is absent.
        put("keepScreenOn", keepScreenOn)
    }


    // Converts the whole object with toMap and delegates to the map constructor, so the key names
    // and fallback defaults there apply unchanged. A key absent from json gets its default value,
    // never null.
    constructor(json: JSONObject) : this(json.toMap())

    // Passes arguments by position, so their order must follow the primary constructor's parameter
    // list exactly. Adding or reordering a property means updating this list too. A swap between
    // two arguments of the same type, such as the two word-box colors or two of the three
    // booleans, would still compile and silently exchange the values. Nested configurations are
    // copied through their own clone calls, while colors are rebuilt from their value with the
    // one-argument GalleroColor constructor. Strings and booleans are passed on as they are.
    fun clone() = VinScannerScreenConfiguration(
        version,
        screen,
        localization.clone(),
        palette.clone(),
        GalleroColor(backgroundColor.value),
        cameraConfiguration.clone(),
        cameraPermission.clone(),
        topUserGuidance.clone(),
        finderViewUserGuidance.clone(),
        topBar.clone(),
        topBarOpenIntroScreenButton.clone(),
        introScreen.clone(),
        actionBar.clone(),
        viewFinder.clone(),
        scannerConfiguration.clone(),
        shouldShowWordBoxes,
        GalleroColor(wordBoxesFillColor.value),
        GalleroColor(wordBoxesLineColor.value),
        confirmationAlertDialogEnabled,
        confirmationAlertDialog.clone(),
        successOverlay.clone(),
        sound.clone(),
        vibration.clone(),
        keepScreenOn,
    )

    /** Reads the values present in [source]; missing keys fall back to the defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "VINScanner",
        localization = if (source.containsKey("localization")) VinScannerScreenTextLocalization(source["localization"] as Map<String, Any?>) else VinScannerScreenTextLocalization(),
        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),
        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceLow", false),
        cameraConfiguration = if (source.containsKey("cameraConfiguration")) CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else CameraConfiguration(
            orientationLockMode = OrientationLockMode.PORTRAIT,
        ),
        cameraPermission = if (source.containsKey("cameraPermission")) CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>) else CameraPermissionScreen(
            statusBarMode = StatusBarMode.DARK,
            background = GalleroColor("?sbColorSurface", false),
            iconBackground = GalleroColor("?sbColorOutline", false),
            icon = IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            enableCameraButton = ButtonConfiguration(
                visible = true,
                text = "?cameraPermissionEnableCameraButton",
                accessibilityDescription = "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 0.toDouble(),
                ),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false),
            ),
            closeButton = ButtonConfiguration(
                visible = true,
                text = "?cameraPermissionCloseButton",
                accessibilityDescription = "?accessibilityDescriptionCameraPermissionCloseButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.toDouble(),
                ),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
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
        topUserGuidance = if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(
            title = StyledText(
                text = "?topUserGuidance",
            ),
        ),
        finderViewUserGuidance = if (source.containsKey("finderViewUserGuidance")) UserGuidanceConfiguration(source["finderViewUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(
            title = StyledText(
                text = "?finderViewUserGuidance",
            ),
        ),
        topBar = if (source.containsKey("topBar")) TopBarConfiguration(source["topBar"] as Map<String, Any?>) else TopBarConfiguration(
            title = StyledText(
                text = "?topBarTitle",
                visible = true,
            ),
            cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.toDouble(),
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false),
                ),
            ),
            ),
        topBarOpenIntroScreenButton = if (source.containsKey("topBarOpenIntroScreenButton")) IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>) else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
        ),
        introScreen = if (source.containsKey("introScreen")) VinScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>) else VinScannerIntroScreenConfiguration(),
        actionBar = if (source.containsKey("actionBar")) ActionBarConfiguration(source["actionBar"] as Map<String, Any?>) else ActionBarConfiguration(
            flipCameraButton = RoundButton(
                visible = false,
                accessibilityDescription = "?accessibilityDescriptionFlipCameraButton",
                backgroundColor = GalleroColor("?sbColorSurfaceHigh", false),
                foregroundColor = GalleroColor("?sbColorOnPrimary", false),
                activeBackgroundColor = GalleroColor("?sbColorWarning", false),
                activeForegroundColor = GalleroColor("#1C1B1F", false),
            ),
        ),
        viewFinder = if (source.containsKey("viewFinder")) PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else PermanentViewFinderConfiguration(
            style = FinderCorneredStyle(
                strokeColor = GalleroColor("?sbColorSurface", false),
                strokeWidth = 2.toDouble(),
            ),
            aspectRatio = AspectRatio(
                width = 5.toDouble(),
                height = 1.toDouble(),
            ),
            preferredHeight = 56.0,
        ),
        scannerConfiguration = if (source.containsKey("scannerConfiguration")) VinScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>) else VinScannerConfiguration(),
        shouldShowWordBoxes = if (source.containsKey("shouldShowWordBoxes")) source["shouldShowWordBoxes"] as Boolean else true,
        wordBoxesFillColor = if (source.containsKey("wordBoxesFillColor")) GalleroColor(source["wordBoxesFillColor"] as String, false) else GalleroColor("#33CCE54C", false),
        wordBoxesLineColor = if (source.containsKey("wordBoxesLineColor")) GalleroColor(source["wordBoxesLineColor"] as String, false) else GalleroColor("#33CCE599", false),
        confirmationAlertDialogEnabled = if (source.containsKey("confirmationAlertDialogEnabled")) source["confirmationAlertDialogEnabled"] as Boolean else false,
        confirmationAlertDialog = if (source.containsKey("confirmationAlertDialog")) GalleroAlertDialog(source["confirmationAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(
            title = StyledText(
                text = "?vinConfirmationAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false),
            ),
            subtitle = StyledText(
                color = GalleroColor("?sbColorOnSurfaceVariant", false),
            ),
            sheetColor = GalleroColor("?sbColorSurface", false),
            modalOverlayColor = GalleroColor("?sbColorModalOverlay", false),
            dividerColor = GalleroColor("?sbColorOutline", false),
            okButton = ButtonConfiguration(
                visible = true,
                text = "?vinConfirmationAlertSubmitButton",
                accessibilityDescription = "?accessibilityDescriptionConfirmationSubmitButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 1.toDouble(),
                ),
                foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false),
            ),
            cancelButton = ButtonConfiguration(
                visible = true,
                text = "?vinConfirmationAlertCancelButton",
                accessibilityDescription = "?accessibilityDescriptionConfirmationCancelButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeColor = GalleroColor("#00000000", false),
                    strokeWidth = 1.toDouble(),
                ),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false),
            ),
        ),
        successOverlay = if (source.containsKey("successOverlay")) ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>) else ScanCompletionOverlay(),
        sound = if (source.containsKey("sound")) Sound(source["sound"] as Map<String, Any?>) else Sound(),
        vibration = if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(),
        keepScreenOn = if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true,
    )

    // region Parcelable implementation

    override fun describeContents(): Int {
        // Zero tells the Parcelable contract that the flattened form contains no special objects
        // such as file descriptors.
        return 0
    }

    // Writes the properties in exactly the order createFromParcel reads them. Parcel data carries
    // no field names, so any change in order, count or kind of write on one side misaligns every
    // later read. Nested Parcelables go through writeParcelable, which records their class so that
    // readParcelable can locate the matching creator through the supplied class loader.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The reader applies !! to readString for these two strings. That holds because version
        // and screen are non-null read-only properties.
        dest.writeString(version)
        dest.writeString(screen)
        // localization is flattened with its own writeToParcel, without the class entry that
        // writeParcelable adds. The reader must therefore call
        // VinScannerScreenTextLocalization.CREATOR.createFromParcel at this exact position rather
        // than readParcelable.
        localization.writeToParcel(dest, flags)
        dest.writeParcelable(palette, flags)
        // Unlike in toJson, colors go into the parcel as full Parcelables. The reader gets back
        // whatever GalleroColor wrote, not only the value string used by clone and the map
        // constructor.
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(cameraConfiguration, flags)
        dest.writeParcelable(cameraPermission, flags)
        dest.writeParcelable(topUserGuidance, flags)
        dest.writeParcelable(finderViewUserGuidance, flags)
        dest.writeParcelable(topBar, flags)
        dest.writeParcelable(topBarOpenIntroScreenButton, flags)
        // introScreen uses the same direct form as localization. It is read back by
        // VinScannerIntroScreenConfiguration.CREATOR between topBarOpenIntroScreenButton and
        // actionBar.
        introScreen.writeToParcel(dest, flags)
        dest.writeParcelable(actionBar, flags)
        dest.writeParcelable(viewFinder, flags)
        // scannerConfiguration goes in as a Parcelable between viewFinder and the first boolean.
        // It is read back with readParcelable and !!, so it must not be null here.
        dest.writeParcelable(scannerConfiguration, flags)
        // Booleans are written as ints, 1 for true and 0 for false. The reader treats any nonzero
        // value as true.
        dest.writeInt(if (shouldShowWordBoxes) 1 else 0)
        // The fill color goes before the line color, and the reader follows the same order. Both
        // are GalleroColor, so reversing only one side would not fail; it would silently swap the
        // two colors.
        dest.writeParcelable(wordBoxesFillColor, flags)
        dest.writeParcelable(wordBoxesLineColor, flags)
        // confirmationAlertDialogEnabled uses the same 1 or 0 encoding and sits just before the
        // dialog it controls.
        dest.writeInt(if (confirmationAlertDialogEnabled) 1 else 0)
        dest.writeParcelable(confirmationAlertDialog, flags)
        dest.writeParcelable(successOverlay, flags)
        dest.writeParcelable(sound, flags)
        dest.writeParcelable(vibration, flags)
        // keepScreenOn is the last int in the sequence, and nothing is written after it. Any new
        // property appended here must also be read after keepScreenOn in createFromParcel.
        dest.writeInt(if (keepScreenOn) 1 else 0)
    }

    // Holds the CREATOR that Android uses to rebuild this class from a Parcel, and the default()
    // factory.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VinScannerScreenConfiguration> = object : Parcelable.Creator<VinScannerScreenConfiguration> {
            // Reads the properties back in the order writeToParcel wrote them, using this class's
            // class loader to resolve each nested Parcelable. Every nested readParcelable ends in
            // !!, so a null at any of those positions throws instead of yielding a partly filled
            // object.
            override fun createFromParcel(parcel: Parcel): VinScannerScreenConfiguration {
                // Kotlin evaluates named arguments in the order they are written at the call site.
                // This list must therefore stay in write order; the parameter names only guard
                // against binding a value to the wrong property, not against reading the parcel in
                // the wrong sequence.
                return VinScannerScreenConfiguration(
                    version = parcel.readString()!!,
                    screen = parcel.readString()!!,
                    localization = VinScannerScreenTextLocalization.CREATOR.createFromParcel(parcel),
                    palette = parcel.readParcelable<Palette>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    backgroundColor = parcel.readParcelable<GalleroColor>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    cameraConfiguration = parcel.readParcelable<CameraConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    cameraPermission = parcel.readParcelable<CameraPermissionScreen>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    topUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    finderViewUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    topBar = parcel.readParcelable<TopBarConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    topBarOpenIntroScreenButton = parcel.readParcelable<IconButton>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    introScreen = VinScannerIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
                    actionBar = parcel.readParcelable<ActionBarConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    viewFinder = parcel.readParcelable<PermanentViewFinderConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    scannerConfiguration = parcel.readParcelable<VinScannerConfiguration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    shouldShowWordBoxes = parcel.readInt() != 0,
                    wordBoxesFillColor = parcel.readParcelable<GalleroColor>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    wordBoxesLineColor = parcel.readParcelable<GalleroColor>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    confirmationAlertDialogEnabled = parcel.readInt() != 0,
                    confirmationAlertDialog = parcel.readParcelable<GalleroAlertDialog>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    successOverlay = parcel.readParcelable<ScanCompletionOverlay>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    sound = parcel.readParcelable<Sound>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    vibration = parcel.readParcelable<Vibration>(VinScannerScreenConfiguration::class.java.classLoader)!!,
                    keepScreenOn = parcel.readInt() != 0,
                )
            }

            // Returns an array of the requested size in which every slot is null, as
            // Parcelable.Creator expects; a size of 0 gives an empty array.
            override fun newArray(size: Int): Array<VinScannerScreenConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default() = VinScannerScreenConfiguration()
    }

    // endregion
}
