/*
 * Holds every setting for the check scanner screen as mutable properties with defaults, and moves
 * them between three forms: a Parcelable object, a String-keyed map or JSONObject, and JSON
 * output. The map constructor takes each key that is present. When a key is missing, it rebuilds
 * the same default the primary constructor declares, so every default is written twice and the two
 * copies must stay identical. toJson writes each property under the key the map constructor reads,
 * and nested configurations serialize themselves. equals, hashCode and clone are written out by
 * hand over the same 26 properties in declaration order, so adding a property means editing all of
 * them together.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.common.ToJsonConfiguration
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
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * Represents configuration that will be used when displaying the check scanner screen.
 */
@Parcelize
data class CheckScannerScreenConfiguration(
    val version: String = "1.0",
    val screen: String = "CheckScanner",

    var localization: CheckScannerScreenTextLocalization = CheckScannerScreenTextLocalization(),

    var palette: Palette = Palette(),

    /** `sbColorSurfaceLow` by default */
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),

    /** Camera configuration. */
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(
        orientationLockMode = OrientationLockMode.PORTRAIT
    ),

    /** Configuration for the `Grant Camera Permission` screen. */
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
        StyledText(
            text = "?cameraPermissionEnableCameraTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            text = "?cameraPermissionEnableCameraExplanation",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        )
    ),

    /** User guidance that appears on the top container */
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?topUserGuidance",
        )
    ),

    /** User guidance that appears during scanning */
    var scanStatusUserGuidance: CheckScannerGuidanceConfiguration = CheckScannerGuidanceConfiguration(),

    /**
     * Custom configuration for the top bar.
     * The top bar on-screen is common to be used on every other page of the user journey.
     */
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(
            visible = true,
            text = "?topBarTitle"
        ),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(
                GalleroColor("#00000000", false),
                GalleroColor("#00000000", false),
                0.0
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false),
            ),
        )
    ),

    /** The button in the top bar that moves the user to the intro screen */
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
    ),
    var introScreen: CheckScannerIntroScreenConfiguration = CheckScannerIntroScreenConfiguration(),

    /**
     * Represents the bar on the bottom of the screen
     * that holds the action buttons, such as the flip camera button.
     */
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(
        flipCameraButton = RoundButton(
            false,
            "?accessibilityDescriptionFlipCameraButton",
            GalleroColor("?sbColorSurfaceHigh", false),
            GalleroColor("?sbColorOnPrimary", false),
            GalleroColor("?sbColorWarning", false),
            GalleroColor("#1C1B1F", false),
        )
    ),

    /**
     * Represents the appearance of the view finder
     * that will be displayed on the camera screen.
     */
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
        aspectRatio = AspectRatio(2.14, 1.0),
        minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0),
    ),
    var scannerConfiguration: io.gallero.sdk.check.CheckScannerConfiguration = io.gallero.sdk.check.CheckScannerConfiguration(),

    var captureHighResolutionImage: Boolean = false,

    var exampleOverlayVisible: Boolean = true,

    var scanningProgress: CheckScanningProgressConfiguration = CheckScanningProgressConfiguration(),

    var noCheckFoundTimeout: Int = 5000,
    var accumulationTimeout: Int = 3000,

    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),

    var noCheckDetectedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(
            text = "?checkNoCheckDetectedAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            text = "?checkNoCheckDetectedAlertSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?checkAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?checkAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),

    var imageNotGoodAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(
            text = "?checkImageNotGoodAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        StyledText(
            text = "?checkImageNotGoodAlertSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?checkAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?checkAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),
    
    var sound: Sound = Sound(),

    var vibration: Vibration = Vibration(),

    var keepScreenOn: Boolean = true,
) : Parcelable {
    // Compares all 26 constructor properties one by one, in declaration order, and returns false
    // at the first difference. Nested configurations are compared through their own equals. A
    // property added to the class but not here would be ignored, so two instances that differ only
    // in it would compare equal.
    override fun equals(other: Any?): Boolean {
        // A reference to the same object returns true before any property is visited.
        if (this === other) return true
        // Rejects null and every other type; the data class is final, so only instances of this
        // class reach the property checks.
        if (other !is CheckScannerScreenConfiguration) return false

        // version and screen take part in equality, so two configurations with identical UI
        // settings but different version strings are not equal.
        if (version != other.version) return false
        if (screen != other.screen) return false
        if (localization != other.localization) return false
        if (palette != other.palette) return false
        if (backgroundColor != other.backgroundColor) return false
        if (cameraConfiguration != other.cameraConfiguration) return false
        if (cameraPermission != other.cameraPermission) return false
        if (topUserGuidance != other.topUserGuidance) return false
        if (scanStatusUserGuidance != other.scanStatusUserGuidance) return false
        if (topBar != other.topBar) return false
        if (topBarOpenIntroScreenButton != other.topBarOpenIntroScreenButton) return false
        if (introScreen != other.introScreen) return false
        if (actionBar != other.actionBar) return false
        if (viewFinder != other.viewFinder) return false
        if (scannerConfiguration != other.scannerConfiguration) return false
        // The Boolean flags and the two Int timeouts compare by value; the other checks delegate
        // to each nested type's equals.
        if (captureHighResolutionImage != other.captureHighResolutionImage) return false
        if (exampleOverlayVisible != other.exampleOverlayVisible) return false
        if (scanningProgress != other.scanningProgress) return false
        if (noCheckFoundTimeout != other.noCheckFoundTimeout) return false
        if (accumulationTimeout != other.accumulationTimeout) return false
        if (successOverlay != other.successOverlay) return false
        if (noCheckDetectedAlertDialog != other.noCheckDetectedAlertDialog) return false
        if (imageNotGoodAlertDialog != other.imageNotGoodAlertDialog) return false
        if (sound != other.sound) return false
        if (vibration != other.vibration) return false
        // The last comparison is returned directly, so the method yields true only when all 26
        // checks have passed.
        return keepScreenOn == other.keepScreenOn
    }

    // Hashes the same 26 properties that equals compares, in the same order, which keeps the rule
    // that equal instances have equal hashes. Each step multiplies the running value by 31 and
    // adds the next property's hash. Int arithmetic wraps silently on overflow, so large
    // intermediate values never throw.
    override fun hashCode(): Int {
        // Starts from the version string's hash. For the default "1.0" that is 49*31*31 + 46*31 +
        // 48 = 48563, and the next line gives 31*48563 = 1505453 plus the hash of screen.
        var result = version.hashCode()
        result = 31 * result + screen.hashCode()
        result = 31 * result + localization.hashCode()
        result = 31 * result + palette.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + cameraConfiguration.hashCode()
        result = 31 * result + cameraPermission.hashCode()
        result = 31 * result + topUserGuidance.hashCode()
        result = 31 * result + scanStatusUserGuidance.hashCode()
        result = 31 * result + topBar.hashCode()
        result = 31 * result + topBarOpenIntroScreenButton.hashCode()
        result = 31 * result + introScreen.hashCode()
        result = 31 * result + actionBar.hashCode()
        result = 31 * result + viewFinder.hashCode()
        result = 31 * result + scannerConfiguration.hashCode()
        // Boolean and Int properties contribute their value hashes, so flipping a flag or changing
        // a timeout changes the result.
        result = 31 * result + captureHighResolutionImage.hashCode()
        result = 31 * result + exampleOverlayVisible.hashCode()
        result = 31 * result + scanningProgress.hashCode()
        result = 31 * result + noCheckFoundTimeout.hashCode()
        result = 31 * result + accumulationTimeout.hashCode()
        result = 31 * result + successOverlay.hashCode()
        result = 31 * result + noCheckDetectedAlertDialog.hashCode()
        result = 31 * result + imageNotGoodAlertDialog.hashCode()
        result = 31 * result + sound.hashCode()
        result = 31 * result + vibration.hashCode()
        result = 31 * result + keepScreenOn.hashCode()
        return result
    }

    /** Reads the values present in [source]; missing keys fall back to the defaults. */
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "CheckScanner",

        localization = if (source.containsKey("localization")) {
            // The cast to Map<String, Any?> is unchecked: only the fact that the value is a Map is
            // verified here, and reading its entries is left to the nested constructor. A present
            // key holding null or a non-map value makes the cast throw instead of falling back.
            CheckScannerScreenTextLocalization(source["localization"] as Map<String, Any?>)
        } else {
            // An absent key gives a fresh default, identical to the primary constructor's default.
            CheckScannerScreenTextLocalization()
        },

        palette = if (source.containsKey("palette")) {
            // Palette, like most nested parts, parses its own sub-map; this constructor only
            // selects the key and does no merging.
            Palette(source["palette"] as Map<String, Any?>)
        } else {
            Palette()
        },

        backgroundColor = if (source.containsKey("backgroundColor")) {
            // backgroundColor arrives as a plain String, not a nested map, and is wrapped with the
            // same false flag the defaults use.
            GalleroColor(source["backgroundColor"] as String, false)
        } else {
            GalleroColor("?sbColorSurfaceLow", false)
        },

        cameraConfiguration = if (source.containsKey("cameraConfiguration")) {
            // When the key is present, the nested constructor's result replaces this whole branch.
            // A cameraConfiguration map that omits the orientation lock therefore gets whatever
            // CameraConfiguration falls back to, not the PORTRAIT written in the else branch.
            CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>)
        } else {
            // This fallback repeats the primary constructor's default word for word. If one copy
            // is edited without the other, a map lacking the key and a no-argument construction
            // produce different configurations.
            CameraConfiguration(
                orientationLockMode = OrientationLockMode.PORTRAIT
            )
        },

        cameraPermission = if (source.containsKey("cameraPermission")) {
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        } else {
            // The permission screen fallback is built from positional arguments. Its order of
            // colors, icon style, the two buttons and the two texts must stay the same as in the
            // primary default.
            CameraPermissionScreen(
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
                StyledText(
                    text = "?cameraPermissionEnableCameraTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                StyledText(
                    text = "?cameraPermissionEnableCameraExplanation",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                )
            )
        },

        topUserGuidance = if (source.containsKey("topUserGuidance")) {
            // Only the title is set in this fallback. A supplied topUserGuidance map replaces it
            // entirely, including the title text.
            UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>)
        } else {
            UserGuidanceConfiguration(
                title = StyledText(
                    text = "?topUserGuidance",
                )
            )
        },

        scanStatusUserGuidance = if (source.containsKey("scanStatusUserGuidance")) {
            // scanStatusUserGuidance uses its own no-argument default in both places, so there is
            // no literal block to keep in sync here.
            CheckScannerGuidanceConfiguration(source["scanStatusUserGuidance"] as Map<String, Any?>)
        } else {
            CheckScannerGuidanceConfiguration()
        },

        topBar = if (source.containsKey("topBar")) {
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        } else {
            // The fallback top bar is transparent, with title and cancel texts given as strings; a
            // supplied topBar map replaces every part of it.
            TopBarConfiguration(
                title = StyledText(
                    visible = true,
                    text = "?topBarTitle"
                ),
                cancelButton = ButtonConfiguration(
                    text = "?topBarCancelButton",
                    accessibilityDescription = "?accessibilityDescriptionCancelButton",
                    background = BackgroundStyle(
                        GalleroColor("#00000000", false),
                        GalleroColor("#00000000", false),
                        0.0
                    ),
                    foreground = ForegroundStyle(
                        color = GalleroColor("?sbColorOnPrimary", false),
                    ),
                )
            )
        },

        topBarOpenIntroScreenButton = if (source.containsKey("topBarOpenIntroScreenButton")) {
            // The intro screen button is read as an IconButton sub-map; in both places its default
            // sets only the color and the accessibility text.
            IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>)
        } else {
            IconButton(
                color = GalleroColor("?sbColorOnPrimary", false),
                accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton",
            )
        },

        introScreen = if (source.containsKey("introScreen")) {
            CheckScannerIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>)
        } else {
            CheckScannerIntroScreenConfiguration()
        },

        actionBar = if (source.containsKey("actionBar")) {
            ActionBarConfiguration(source["actionBar"] as Map<String, Any?>)
        } else {
            // The flip camera button is built with positional RoundButton arguments: a Boolean, an
            // accessibility string and four colors. They must match the primary default in order
            // and value.
            ActionBarConfiguration(
                flipCameraButton = RoundButton(
                    false,
                    "?accessibilityDescriptionFlipCameraButton",
                    GalleroColor("?sbColorSurfaceHigh", false),
                    GalleroColor("?sbColorOnPrimary", false),
                    GalleroColor("?sbColorWarning", false),
                    GalleroColor("#1C1B1F", false),
                )
            )
        },

        viewFinder = if (source.containsKey("viewFinder")) {
            PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>)
        } else {
            // The fallback view finder uses an aspect ratio of 2.14 to 1.0 and insets of 24.0 on
            // all four sides. A supplied viewFinder map does not inherit these; the nested
            // constructor's values are used instead.
            PermanentViewFinderConfiguration(
                style = FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
                aspectRatio = AspectRatio(2.14, 1.0),
                minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0),
            )
        },

        scannerConfiguration = if (source.containsKey("scannerConfiguration")) {
            // CheckScannerConfiguration is the only nested type imported from io.gallero.sdk.check
            // rather than the ui_v2 packages. The primary constructor writes it fully qualified,
            // but it is the same imported type.
            CheckScannerConfiguration(source["scannerConfiguration"] as Map<String, Any?>)
        } else {
            CheckScannerConfiguration()
        },

        captureHighResolutionImage = if (source.containsKey("captureHighResolutionImage")) {
            // Booleans must arrive as real Boolean values, so a string such as "true" fails the
            // cast. Presence is tested with containsKey, so a key mapped to null counts as present
            // and the cast throws instead of using false.
            source["captureHighResolutionImage"] as Boolean
        } else {
            false
        },

        exampleOverlayVisible = if (source.containsKey("exampleOverlayVisible")) {
            // exampleOverlayVisible falls back to true, so hiding the overlay needs an explicit
            // false in the source.
            source["exampleOverlayVisible"] as Boolean
        } else {
            true
        },

        scanningProgress = if (source.containsKey("scanningProgress")) {
            // scanningProgress, like the other types read through a sub-map, must accept a
            // Map<String, Any?> in its own constructor.
            CheckScanningProgressConfiguration(source["scanningProgress"] as Map<String, Any?>)
        } else {
            CheckScanningProgressConfiguration()
        },

        noCheckFoundTimeout = if (source.containsKey("noCheckFoundTimeout")) {
            (source["noCheckFoundTimeout"] as Number).toInt()
        } else {
            // Timeouts are read through Number, so Int, Long or Double values from parsed JSON are
            // all accepted. toInt truncates a Double, so 4999.9 becomes 4999, and a Long beyond
            // the Int range keeps only its low 32 bits. 5_000 is the same value as the primary
            // default 5000.
            5_000
        },
        accumulationTimeout = if (source.containsKey("accumulationTimeout")) {
            (source["accumulationTimeout"] as Number).toInt()
        } else {
            // Same Number handling as above; 3_000 equals the primary default 3000, and a parsed
            // 3000L becomes 3000.
            3_000
        },

        successOverlay = if (source.containsKey("successOverlay")) {
            // successOverlay uses its no-argument default in both constructors.
            ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>)
        } else {
            ScanCompletionOverlay()
        },
        noCheckDetectedAlertDialog = if (source.containsKey("noCheckDetectedAlertDialog")) {
            // Both alert dialogs use one nested type but are read from separate keys, so supplying
            // only one leaves the other at its own literal default.
            GalleroAlertDialog(source["noCheckDetectedAlertDialog"] as Map<String, Any?>)
        } else {
            // The retry button fills the background with the primary color, and the cancel button
            // passed by name is transparent. Both blocks must stay the same as the matching
            // primary default.
            GalleroAlertDialog(
                StyledText(
                    text = "?checkNoCheckDetectedAlertTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                StyledText(
                    text = "?checkNoCheckDetectedAlertSubtitle",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorModalOverlay", false),
                GalleroColor("?sbColorOutline", false),
                ButtonConfiguration(
                    true,
                    "?checkAlertRetryButton",
                    "?accessibilityDescriptionRetryButton",
                    BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    "?checkAlertCloseScannerButton",
                    "?accessibilityDescriptionCloseScannerButton",
                    BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        },

        imageNotGoodAlertDialog = if (source.containsKey("imageNotGoodAlertDialog")) {
            // The image-quality dialog repeats the layout of the no-check dialog and differs only
            // in its title and subtitle strings.
            GalleroAlertDialog(source["imageNotGoodAlertDialog"] as Map<String, Any?>)
        } else {
            GalleroAlertDialog(
                StyledText(
                    text = "?checkImageNotGoodAlertTitle",
                    color = GalleroColor("?sbColorOnSurface", false)
                ),
                StyledText(
                    text = "?checkImageNotGoodAlertSubtitle",
                    color = GalleroColor("?sbColorOnSurfaceVariant", false)
                ),
                GalleroColor("?sbColorSurface", false),
                GalleroColor("?sbColorModalOverlay", false),
                GalleroColor("?sbColorOutline", false),
                ButtonConfiguration(
                    true,
                    "?checkAlertRetryButton",
                    "?accessibilityDescriptionRetryButton",
                    BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
                    ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
                ),
                cancelButton = ButtonConfiguration(
                    true,
                    "?checkAlertCloseScannerButton",
                    "?accessibilityDescriptionCloseScannerButton",
                    BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
                    ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
                )
            )
        },

        sound = if (source.containsKey("sound")) {
            // sound and vibration are read as sub-maps, and each falls back to its own no-argument
            // default.
            Sound(source["sound"] as Map<String, Any?>)
        } else {
            Sound()
        },

        vibration = if (source.containsKey("vibration")) {
            Vibration(source["vibration"] as Map<String, Any?>)
        } else {
            Vibration()
        },

        keepScreenOn = if (source.containsKey("keepScreenOn")) {
            // keepScreenOn falls back to true when the key is absent, so turning it off needs an
            // explicit false.
            source["keepScreenOn"] as Boolean
        } else {
            true
        },
    )

    // Converts the JSON object with toMap and then reuses the map constructor, so JSON input
    // follows the same presence, cast and fallback rules as a map.
    constructor(json: JSONObject) : this(json.toMap())

    // Writes all 26 properties under the key names the map constructor reads, so the output uses
    // the same shape the JSONObject constructor accepts. Nested configurations serialize
    // themselves with the same config, but backgroundColor.toJson is called without one.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            // version and screen are written unchanged, so a configuration parsed from a map keeps
            // the identifiers it was read with.
            put("version", version)
            put("screen", screen)
            put("localization", localization.toJson(config))
            put("palette", palette.toJson(config))
            // backgroundColor is written through its own toJson rather than as a raw string, while
            // the map constructor reads this key with a String cast.
            put("backgroundColor", backgroundColor.toJson())
            put("cameraConfiguration", cameraConfiguration.toJson(config))
            put("cameraPermission", cameraPermission.toJson(config))
            put("topUserGuidance", topUserGuidance.toJson(config))
            put("scanStatusUserGuidance", scanStatusUserGuidance.toJson(config))
            put("topBar", topBar.toJson(config))
            put("topBarOpenIntroScreenButton", topBarOpenIntroScreenButton.toJson(config))
            put("introScreen", introScreen.toJson(config))
            put("actionBar", actionBar.toJson(config))
            put("viewFinder", viewFinder.toJson(config))
            put("scannerConfiguration", scannerConfiguration.toJson(config))
            // Flags and timeouts go in as plain JSON booleans and numbers, the forms that the map
            // constructor's Boolean and Number casts accept.
            put("captureHighResolutionImage", captureHighResolutionImage)
            put("exampleOverlayVisible", exampleOverlayVisible)
            put("scanningProgress", scanningProgress.toJson(config))
            put("noCheckFoundTimeout", noCheckFoundTimeout)
            put("accumulationTimeout", accumulationTimeout)
            put("successOverlay", successOverlay.toJson(config))
            put("noCheckDetectedAlertDialog", noCheckDetectedAlertDialog.toJson(config))
            put("imageNotGoodAlertDialog", imageNotGoodAlertDialog.toJson(config))
            put("sound", sound.toJson(config))
            put("vibration", vibration.toJson(config))
            // keepScreenOn is written last; the key order here has no effect on parsing, because
            // reading is done by key lookup.
            put("keepScreenOn", keepScreenOn)
        }
    }

    // Because of JvmStatic, Java callers can call default() directly on the class as well as
    // through the Companion accessor.
    companion object {
        /**
         * Makes new instance of [CheckScannerScreenConfiguration] with default properties
         * that can be applied or overridden before using.
         */
        @JvmStatic
        fun default() = CheckScannerScreenConfiguration()
    }

    // Builds a new instance by passing all 26 values positionally, so the argument order must
    // follow the primary constructor's parameter order exactly. Swapping two neighbours of the
    // same type, such as the two Boolean flags or the two Int timeouts, would still compile and
    // silently exchange their values. Nested configurations are cloned through their own clone,
    // and Strings, Booleans and Ints are passed directly. The data class copy, by contrast, passes
    // the same nested references.
    fun clone(): CheckScannerScreenConfiguration {
        // backgroundColor is rebuilt from its value with the one-argument GalleroColor
        // constructor; every other nested property is cloned.
        return CheckScannerScreenConfiguration(
            version,
            screen,
            localization.clone(),
            palette.clone(),
            GalleroColor(backgroundColor.value),
            cameraConfiguration.clone(),
            cameraPermission.clone(),
            topUserGuidance.clone(),
            scanStatusUserGuidance.clone(),
            topBar.clone(),
            topBarOpenIntroScreenButton.clone(),
            introScreen.clone(),
            actionBar.clone(),
            viewFinder.clone(),
            scannerConfiguration.clone(),
            captureHighResolutionImage,
            exampleOverlayVisible,
            scanningProgress.clone(),
            noCheckFoundTimeout,
            accumulationTimeout,
            successOverlay.clone(),
            noCheckDetectedAlertDialog.clone(),
            imageNotGoodAlertDialog.clone(),
            sound.clone(),
            vibration.clone(),
            keepScreenOn,
        )
    }
}
