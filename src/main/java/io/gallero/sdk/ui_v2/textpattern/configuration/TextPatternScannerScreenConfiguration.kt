/*
 * Holds every setting of a text pattern scanner screen as one Parcelable value: texts, colors,
 * camera and permission screens, guidance, bars, finder, scanner engine, word boxes, confirmation
 * dialog, feedback and screen-on behavior, each with a default. An instance comes from the
 * defaults, from a Map in which missing keys fall back to those same defaults, or from a
 * JSONObject that is first turned into a Map; toJson writes the same keys back out. writeToParcel
 * and Creator.createFromParcel share one fixed field order, and two nested configurations travel
 * inline rather than through writeParcelable. clone builds an independent deep copy, and equals
 * and hashCode both cover all 24 properties so the two stay consistent.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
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
import io.gallero.sdk.ui_v2.common.EdgeInsets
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
 * Top-level ready-to-use Text Pattern Scanner Screen.
 *
 * You can fully configure its content and appearance via properties and nested configs.
 */
data class TextPatternScannerScreenConfiguration constructor(
    val version: String = "1.0",
    val screen: String = "TextPatternScanner",

    /**
     * Localization configuration of the screen
     */
    var localization: TextPatternScannerScreenTextLocalization = TextPatternScannerScreenTextLocalization(),

    /**
     * Screen palette
     */
    var palette: Palette = Palette(),

    /**
     * Background color of the screen
     */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),

    /**
     * Configuration of camera behavior
     */
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),

    /**
     * Configuration for camera permission screen
     */
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(
        StatusBarMode.DARK,
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorOutline", false),
        IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
        ButtonConfiguration(
            true,
            "?cameraPermissionEnableCameraButton",
            "?accessibilityDescriptionCameraPermissionEnableCameraButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        ButtonConfiguration(
            true,
            "?cameraPermissionCloseButton",
            "?accessibilityDescriptionCameraPermissionCloseButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
        StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?cameraPermissionEnableCameraExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false))
    ),

    /**
     * User guidance near the top edge of the screen.
     */
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?topUserGuidance")
    ),

    /**
     * User guidance near the finder view.
     */
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?finderViewUserGuidance")
    ),

    /**
     * Configuration of the top action bar
     */
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(true, "?topBarTitle"),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
        )
    ),

    /**
     * Top Bar Button that opens Intro Screen
     */
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),

    /**
     * Configuration of the Intro Screen.
     */
    var introScreen: TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration(),

    /**
     * Configuration of the action bar
     */
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false)
        )
    ),

    /**
     * Configuration of a view finder which can be always visible
     */
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
        aspectRatio = AspectRatio(3.85, 1.0),
        minimumInsets = EdgeInsets(48.0, 48.0, 48.0, 48.0),
    ),

    /**
     * Configuration of the Text Pattern Scanner engine
     */
    var scannerConfiguration: TextPatternScannerConfiguration = TextPatternScannerConfiguration(),

    /**
     * Whether the screen should show word boxes for the detected text in the camera preview.
     */
    var shouldShowWordBoxes: Boolean = true,

    /**
     * Fill color of word boxes
     */
    var wordBoxesFillColor: GalleroColor = GalleroColor("#33CCE54C", false),

    /**
     * Line color of word boxes
     */
    var wordBoxesLineColor: GalleroColor = GalleroColor("#33CCE599", false),

    /**
     * If true, the screen will display a confirmation alert dialog after a text pattern has been successfully scanned.
     */
    var confirmationAlertDialogEnabled: Boolean = false,

    /**
     * Confirmation alert dialog, displayed when confirmationAlertDialogEnabled is true.
     */
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(text = "?textPatternConfirmationAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            visible = true,
            text = "?textPatternConfirmationAlertSubmitButton",
            accessibilityDescription = "?accessibilityDescriptionConfirmationSubmitButton",
            background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            visible = true,
            text = "?textPatternConfirmationAlertCancelButton",
            accessibilityDescription = "?accessibilityDescriptionConfirmationCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        ),
    ),

    /**
     * Success completion overlay configurations.
     */
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),

    /**
     * Sound configuration
     */
    var sound: Sound = Sound(),

    /**
     * Vibration configuration
     */
    var vibration: Vibration = Vibration(),

    /**
     * If "true" the device screen will be forced to stay on while this Activity is in focus.
     *
     * Default is "true".
     */
    var keepScreenOn: Boolean = true
) : Parcelable {

    /**
     * Creates the configuration from a map; keys that are missing get their default values.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",

        screen = if (source.containsKey("screen")) source["screen"] as String else "TextPatternScanner",

        localization = if (source.containsKey("localization")) TextPatternScannerScreenTextLocalization(source["localization"] as Map<String, Any?>) else TextPatternScannerScreenTextLocalization(),

        palette = if (source.containsKey("palette")) Palette(source["palette"] as Map<String, Any?>) else Palette(),

        backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorSurfaceLow", false),

        cameraConfiguration = if (source.containsKey("cameraConfiguration")) CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>) else CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),

        cameraPermission = if (source.containsKey("cameraPermission")) CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>) else CameraPermissionScreen(
            StatusBarMode.DARK,
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorOutline", false),
            IconStyle(true, GalleroColor("?sbColorOnSurface", false)),
            ButtonConfiguration(
                true,
                "?cameraPermissionEnableCameraButton",
                "?accessibilityDescriptionCameraPermissionEnableCameraButton",
                BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
                ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false), false)
            ),
            ButtonConfiguration(
                true,
                "?cameraPermissionCloseButton",
                "?accessibilityDescriptionCameraPermissionCloseButton",
                BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            ),
            StyledText(text = "?cameraPermissionEnableCameraTitle", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(text = "?cameraPermissionEnableCameraExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false))
        ),

        topUserGuidance = if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(text = "?topUserGuidance")),

        finderViewUserGuidance = if (source.containsKey("finderViewUserGuidance")) UserGuidanceConfiguration(source["finderViewUserGuidance"] as Map<String, Any?>) else UserGuidanceConfiguration(title = StyledText(text = "?finderViewUserGuidance")),

        topBar = if (source.containsKey("topBar")) TopBarConfiguration(source["topBar"] as Map<String, Any?>) else TopBarConfiguration(
            title = StyledText(true, "?topBarTitle"), cancelButton = ButtonConfiguration(
                text = "?topBarCancelButton",
                accessibilityDescription = "?accessibilityDescriptionCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
        ),

        topBarOpenIntroScreenButton = if (source.containsKey("topBarOpenIntroScreenButton")) IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>) else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false), accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton"
        ),

        introScreen = if (source.containsKey("introScreen")) TextPatternScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>) else TextPatternScannerIntroScreenConfiguration(),

        actionBar = if (source.containsKey("actionBar")) ActionBarConfiguration(source["actionBar"] as Map<String, Any?>) else ActionBarConfiguration(
            flipCameraButton = RoundButton(
                false,
                "?accessibilityDescriptionFlipCameraButton",
                GalleroColor("?sbColorSurfaceHigh", false),
                GalleroColor("?sbColorOnPrimary", false),
                GalleroColor("?sbColorWarning", false),
                GalleroColor("#1C1B1F", false)
            )
        ),

        viewFinder = if (source.containsKey("viewFinder")) PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>) else PermanentViewFinderConfiguration(
            style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0), aspectRatio = AspectRatio(3.85, 1.0), minimumInsets = EdgeInsets(48.0, 48.0, 48.0, 48.0)
        ),

        scannerConfiguration = if (source.containsKey("scannerConfiguration")) TextPatternScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>) else TextPatternScannerConfiguration(),

        shouldShowWordBoxes = if (source.containsKey("shouldShowWordBoxes")) source["shouldShowWordBoxes"] as Boolean else true,

        wordBoxesFillColor = if (source.containsKey("wordBoxesFillColor")) GalleroColor(source["wordBoxesFillColor"] as String, false) else GalleroColor("#33CCE54C", false),

        wordBoxesLineColor = if (source.containsKey("wordBoxesLineColor")) GalleroColor(source["wordBoxesLineColor"] as String, false) else GalleroColor("#33CCE599", false),

        confirmationAlertDialogEnabled = if (source.containsKey("confirmationAlertDialogEnabled")) source["confirmationAlertDialogEnabled"] as Boolean else false,

        confirmationAlertDialog = if (source.containsKey("confirmationAlertDialog")) GalleroAlertDialog(source["confirmationAlertDialog"] as Map<String, Any?>) else GalleroAlertDialog(
            StyledText(text = "?textPatternConfirmationAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
            StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
            GalleroColor("?sbColorSurface", false),
            GalleroColor("?sbColorModalOverlay", false),
            GalleroColor("?sbColorOutline", false),
            ButtonConfiguration(
                visible = true,
                text = "?textPatternConfirmationAlertSubmitButton",
                accessibilityDescription = "?accessibilityDescriptionConfirmationSubmitButton",
                background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                foreground = ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
            ), cancelButton = ButtonConfiguration(
                visible = true,
                text = "?textPatternConfirmationAlertCancelButton",
                accessibilityDescription = "?accessibilityDescriptionConfirmationCancelButton",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                foreground = ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
            )
        ),

        successOverlay = if (source.containsKey("successOverlay")) ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>) else ScanCompletionOverlay(),

        sound = if (source.containsKey("sound")) Sound(source["sound"] as Map<String, Any?>) else Sound(),

        vibration = if (source.containsKey("vibration")) Vibration(source["vibration"] as Map<String, Any?>) else Vibration(),

        keepScreenOn = if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true
    )

    // Turns the JSON object into a map and hands it to the Map constructor, so a key missing from
    // the JSON gets exactly the default the Map constructor uses. The nested constructors cast
    // their values to Map, so nested JSON objects must reach them as maps for those casts to
    // succeed; a value of the wrong type fails its cast instead of falling back to a default.
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    // Holds the static members the Android Parcelable machinery and Java callers need.
    companion object {
        // Parcelable requires a static field named CREATOR on the class; JvmField exposes the
        // Kotlin property as that plain static field instead of a getter, which is what the
        // platform looks up when unparcelling.
        @JvmField
        val CREATOR: Parcelable.Creator<TextPatternScannerScreenConfiguration> = Creator()

        // JvmStatic lets Java call default() directly on the class. Each call builds a new
        // instance, so mutating the returned object's var properties never changes the defaults
        // seen by later callers.
        @JvmStatic
        fun default(): TextPatternScannerScreenConfiguration = TextPatternScannerScreenConfiguration()
    }

    // The config is passed down to every nested configuration. The three GalleroColor fields are
    // serialized with their no-argument toJson, so config never reaches them.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // Every key written here matches a key the Map constructor reads, so a JSONObject produced
        // here can be passed back to the JSONObject constructor; how faithfully nested parts
        // survive that trip depends on their own toJson and Map constructors.
        return JSONObject().apply {
            // version and screen go in as plain strings, which the Map constructor reads back with
            // a String cast.
            put("version", version)
            put("screen", screen)
            // Each nested configuration writes its own JSON subtree, and the same config object is
            // passed to all of them so one setting governs the whole tree.
            put("localization", localization.toJson(config))
            put("palette", palette.toJson(config))
            // The Map constructor reads this key back with a String cast and rebuilds the color
            // with a false second argument, so the color is expected to serialize as its string
            // value.
            put("backgroundColor", backgroundColor.toJson())
            put("cameraConfiguration", cameraConfiguration.toJson(config))
            put("cameraPermission", cameraPermission.toJson(config))
            put("topUserGuidance", topUserGuidance.toJson(config))
            put("finderViewUserGuidance", finderViewUserGuidance.toJson(config))
            put("topBar", topBar.toJson(config))
            put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
            put("introScreen", introScreen.toJson(config))
            put("actionBar", actionBar.toJson(config))
            put("viewFinder", viewFinder.toJson(config))
            put("scannerConfiguration", scannerConfiguration.toJson(config))
            // Booleans are stored as JSON booleans, matching the Boolean casts in the Map
            // constructor; a string such as "true" under this key would fail that cast on the way
            // back in.
            put("shouldShowWordBoxes", shouldShowWordBoxes)
            // Both word box colors follow the same pattern as backgroundColor: no config argument,
            // and read back through a String cast.
            put("wordBoxesFillColor", wordBoxesFillColor.toJson())
            put("wordBoxesLineColor", wordBoxesLineColor.toJson())
            // The enabled flag is written separately from the dialog itself, so a configured
            // dialog can be serialized while still switched off.
            put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
            put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
            put("successOverlay", successOverlay.toJson(config))
            put("sound", sound.toJson(config))
            put("vibration", vibration.toJson(config))
            // Last key; the JSON object's key order is not relied on by the Map constructor, which
            // looks every key up by name.
            put("keepScreenOn", keepScreenOn)
        }
    }

    // Returns 0, meaning nothing at this level is flagged as special content such as a file
    // descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes here is the contract with Creator.createFromParcel, which reads the
    // values back positionally; adding, removing or reordering a property must be mirrored there
    // exactly, or every later read picks up the wrong bytes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written with writeString and read back with readString()!!, which is sound because both
        // properties are non-null.
        dest.writeString(version)
        dest.writeString(screen)
        // Written by calling the nested writeToParcel directly, so no class name header precedes
        // it; the Creator must therefore read it with
        // TextPatternScannerScreenTextLocalization.CREATOR.createFromParcel rather than
        // readParcelable, or the stream goes out of step.
        localization.writeToParcel(dest, flags)
        // writeParcelable first records the object's class name and then its contents, which lets
        // readParcelable find the matching creator through the class loader it is given.
        dest.writeParcelable(palette, flags)
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(cameraConfiguration, flags)
        dest.writeParcelable(cameraPermission, flags)
        dest.writeParcelable(topUserGuidance, flags)
        dest.writeParcelable(finderViewUserGuidance, flags)
        dest.writeParcelable(topBar, flags)
        dest.writeParcelable(topBarOpenIntroScreenButton, flags)
        // Like localization, the intro screen configuration is written inline without a class
        // name, and the Creator reads it back through the intro screen's own CREATOR.
        introScreen.writeToParcel(dest, flags)
        dest.writeParcelable(actionBar, flags)
        dest.writeParcelable(viewFinder, flags)
        dest.writeParcelable(scannerConfiguration, flags)
        // Parcel has no plain boolean write here, so the flag becomes 1 or 0; the Creator turns it
        // back with readInt() != 0, so true becomes 1 and reads back as true.
        dest.writeInt(if(shouldShowWordBoxes) 1 else 0)
        // The two word box colors are written back to back, fill first and line second, and the
        // Creator reads them in that same order.
        dest.writeParcelable(wordBoxesFillColor, flags)
        dest.writeParcelable(wordBoxesLineColor, flags)
        // Same 1 or 0 encoding as shouldShowWordBoxes, placed between the word box colors and the
        // dialog to match the read order.
        dest.writeInt(if(confirmationAlertDialogEnabled) 1 else 0)
        dest.writeParcelable(confirmationAlertDialog, flags)
        dest.writeParcelable(successOverlay, flags)
        dest.writeParcelable(sound, flags)
        dest.writeParcelable(vibration, flags)
        // Last value in the stream; the Creator's final readInt must line up with this write.
        dest.writeInt(if(keepScreenOn) 1 else 0)
    }

    // -----------------------
    // Deep copy with cloned nested configurations.
    // -----------------------

    fun clone(): TextPatternScannerScreenConfiguration {
        // Nested configurations are copied through their own clone(), so changing a var on the
        // copy's nested objects leaves this instance unchanged. version and screen are immutable
        // Strings, and the Booleans are values, so sharing them is harmless. The three colors are
        // rebuilt from their value through the one-argument GalleroColor constructor.
        return TextPatternScannerScreenConfiguration(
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
            shouldShowWordBoxes = shouldShowWordBoxes,
            wordBoxesFillColor = GalleroColor(wordBoxesFillColor.value),
            wordBoxesLineColor = GalleroColor(wordBoxesLineColor.value),
            confirmationAlertDialogEnabled = confirmationAlertDialogEnabled,
            confirmationAlertDialog = confirmationAlertDialog.clone(),
            successOverlay = successOverlay.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            keepScreenOn = keepScreenOn
        )
    }

    // Suppresses the lint warning about a long chain of if statements. This override replaces the
    // equals the data class would generate, comparing the same 24 properties one at a time and
    // returning false at the first difference.
    @Suppress("CascadeIf")
    override fun equals(other: Any?): Boolean {

        // Identity shortcut: an instance always equals itself, so no property needs comparing.
        if (this === other) return true
        // Rejects null and every other type; because a data class is final, this check matches
        // only this exact class.
        if (other !is TextPatternScannerScreenConfiguration) return false

        val o = other
        // Each comparison uses == and so relies on the nested type's own equals; nested
        // configurations with identity-based equals would make two separately built but identical
        // configurations unequal.
        if (version != o.version) return false
        if (screen != o.screen) return false
        if (localization != o.localization) return false
        if (palette != o.palette) return false
        // Colors are compared through GalleroColor's equals, the same way clone rebuilds them from
        // their value.
        if (backgroundColor != o.backgroundColor) return false

        if (cameraConfiguration != o.cameraConfiguration) return false
        if (cameraPermission != o.cameraPermission) return false

        if (topUserGuidance != o.topUserGuidance) return false
        if (finderViewUserGuidance != o.finderViewUserGuidance) return false

        if (topBar != o.topBar) return false
        if (topBarOpenIntroScreenButton != o.topBarOpenIntroScreenButton) return false

        if (introScreen != o.introScreen) return false

        if (actionBar != o.actionBar) return false

        if (viewFinder != o.viewFinder) return false

        if (scannerConfiguration != o.scannerConfiguration) return false

        // Boolean flags compare by value, so two configurations differing only in whether word
        // boxes are shown are unequal.
        if (shouldShowWordBoxes != o.shouldShowWordBoxes) return false
        if (wordBoxesFillColor != o.wordBoxesFillColor) return false
        if (wordBoxesLineColor != o.wordBoxesLineColor) return false

        if (confirmationAlertDialogEnabled != o.confirmationAlertDialogEnabled) return false
        // The dialog is compared even when confirmationAlertDialogEnabled is false, so a disabled
        // but differently styled dialog still makes the configurations unequal.
        if (confirmationAlertDialog != o.confirmationAlertDialog) return false

        if (successOverlay != o.successOverlay) return false

        if (sound != o.sound) return false
        if (vibration != o.vibration) return false

        if (keepScreenOn != o.keepScreenOn) return false

        // Reached only when all 24 properties matched.
        return true
    }

    // Folds the same 24 properties as equals into one number, keeping the rule that equal
    // configurations have equal hash codes as long as the nested types keep that rule too. Each
    // step multiplies the running value by 31 and adds the next hash; Int overflow simply wraps,
    // which is harmless for hashing.
    override fun hashCode(): Int {
        // Seeds the running value with the first property; with only version and screen the result
        // would be 31 * version.hashCode() + screen.hashCode().
        var result = version.hashCode()
        result = 31 * result + screen.hashCode()
        result = 31 * result + localization.hashCode()
        result = 31 * result + palette.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + cameraConfiguration.hashCode()
        result = 31 * result + cameraPermission.hashCode()
        result = 31 * result + topUserGuidance.hashCode()
        result = 31 * result + finderViewUserGuidance.hashCode()
        result = 31 * result + topBar.hashCode()
        result = 31 * result + topBarOpenIntroScreenButton.hashCode()
        result = 31 * result + introScreen.hashCode()
        result = 31 * result + actionBar.hashCode()
        result = 31 * result + viewFinder.hashCode()
        result = 31 * result + scannerConfiguration.hashCode()
        // On the JVM a Boolean hashes to 1231 for true and 1237 for false, so flipping this flag
        // changes the result.
        result = 31 * result + shouldShowWordBoxes.hashCode()
        result = 31 * result + wordBoxesFillColor.hashCode()
        result = 31 * result + wordBoxesLineColor.hashCode()
        result = 31 * result + confirmationAlertDialogEnabled.hashCode()
        result = 31 * result + confirmationAlertDialog.hashCode()
        result = 31 * result + successOverlay.hashCode()
        result = 31 * result + sound.hashCode()
        result = 31 * result + vibration.hashCode()
        // The last property is added without a further multiplication, so it contributes its hash
        // unchanged.
        result = 31 * result + keepScreenOn.hashCode()
        // The order of the terms matters: swapping two properties here would give different hashes
        // but would not break equals consistency.
        return result
    }

    // Rebuilds a configuration from a parcel by reading values in exactly the order writeToParcel
    // wrote them.
    class Creator : Parcelable.Creator<TextPatternScannerScreenConfiguration> {
        /**
         * Reads positionally: two strings, then localization inline through its CREATOR, then
         * palette through readParcelable, and so on down to keepScreenOn. The class loader of this
         * class is passed so nested class names can be resolved, and each !! turns an unexpected
         * null into an immediate exception rather than a null in a non-null property.
         */
        override fun createFromParcel(parcel: Parcel) = TextPatternScannerScreenConfiguration(
            version = parcel.readString()!!,
            screen = parcel.readString()!!,
            localization = TextPatternScannerScreenTextLocalization.CREATOR.createFromParcel(parcel),
            palette = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            backgroundColor = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            cameraConfiguration = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            cameraPermission = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            topUserGuidance = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            finderViewUserGuidance = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            topBar = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            topBarOpenIntroScreenButton = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            introScreen = TextPatternScannerIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
            actionBar = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            viewFinder = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            scannerConfiguration = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            shouldShowWordBoxes = parcel.readInt() != 0,
            wordBoxesFillColor = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            wordBoxesLineColor = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            confirmationAlertDialogEnabled = parcel.readInt() != 0,
            confirmationAlertDialog = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            successOverlay = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            sound = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            vibration = parcel.readParcelable(TextPatternScannerScreenConfiguration::class.java.classLoader)!!,
            keepScreenOn = parcel.readInt() != 0
        )

        /**
         * Lets the Parcelable machinery allocate arrays of this type when unparcelling typed
         * arrays.
         */
        override fun newArray(size: Int): Array<TextPatternScannerScreenConfiguration?> {
            // All entries start as null and are filled in by the caller, which is why the element
            // type is nullable.
            return arrayOfNulls(size)
        }
    }
}
