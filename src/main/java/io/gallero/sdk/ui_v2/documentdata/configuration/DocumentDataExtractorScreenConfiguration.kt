/*
 * Holds every setting of a document data extraction scanning screen and converts it between three
 * forms: a Kotlin object built with defaults, a JSON or map tree, and an Android Parcel. The map
 * constructor takes each field from its key when the key is present and otherwise from a fresh
 * default(). The JSON constructor first turns the object into a map and delegates to it. toJson
 * writes back the same key names, so its output can be read again by the JSON constructor.
 * writeToParcel and Creator.createFromParcel must handle the fields in exactly the same order, and
 * clone gives a copy whose nested settings are cloned one by one.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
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

import org.json.JSONObject

/**
 * Kotlin evaluates each default expression below anew whenever that argument is omitted, so two
 * instances built with defaults never share nested objects. Colors and texts are kept as strings,
 * many starting with "?", and nothing in this class resolves them. By default the camera is locked
 * to portrait and the view finder uses a 3.0 to 2.0 aspect ratio with 24.0 insets on every side.
 * The four alert dialogs share one button layout and differ only in their title and subtitle keys.
 * Because this is a data class, copy() is shallow: unlike clone(), it leaves both instances
 * sharing the same mutable nested objects.
 */
data class DocumentDataExtractorScreenConfiguration constructor(
    val version: String = "1.0",
    val screen: String = "DocumentDataExtractor",
    var localization: DocumentDataExtractorScreenTextLocalization = DocumentDataExtractorScreenTextLocalization(),
    var palette: Palette = Palette(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurfaceLow", false),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(orientationLockMode = OrientationLockMode.PORTRAIT),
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
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?topUserGuidance")
    ),
    var scanStatusUserGuidance: DocumentDataExtractorGuidanceConfiguration = DocumentDataExtractorGuidanceConfiguration(),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        StyledText(true, "?topBarTitle"),
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            accessibilityDescription = "?accessibilityDescriptionCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        )
    ),
    var topBarOpenIntroScreenButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionOpenIntroScreenButton"
    ),
    var introScreen: DocumentDataExtractorIntroScreenConfiguration = DocumentDataExtractorIntroScreenConfiguration(),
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
    var viewFinder: PermanentViewFinderConfiguration = PermanentViewFinderConfiguration(
        FinderCorneredStyle(GalleroColor("?sbColorSurface", false), 2.0),
        aspectRatio = AspectRatio(3.0, 2.0),
        minimumInsets = EdgeInsets(24.0, 24.0, 24.0, 24.0)
    ),
    var scannerConfiguration : DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration(),
    var extractionProgress: DocumentDataExtractionProgressConfiguration = DocumentDataExtractionProgressConfiguration(),
    var noDocumentFoundTimeout: Int = 5_000,
    var accumulationTimeout: Int = 3_000,
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var noDocumentDetectedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(text = "?documentDataExtractorNoDocumentDetectedAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?documentDataExtractorNoDocumentDetectedAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?documentDataExtractorAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?documentDataExtractorAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),
    var cantProcessDocumentAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(text = "?documentDataExtractorCantProcessDocumentAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?documentDataExtractorCantProcessDocumentAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?documentDataExtractorAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?documentDataExtractorAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),
    var unsupportedDocumentAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(text = "?documentDataExtractorUnsupportedDocumentAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?documentDataExtractorUnsupportedDocumentAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?documentDataExtractorAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?documentDataExtractorAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),
    var scanningTooLongAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        StyledText(text = "?documentDataExtractorScanningTooLongAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        StyledText(text = "?documentDataExtractorScanningTooLongAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        GalleroColor("?sbColorSurface", false),
        GalleroColor("?sbColorModalOverlay", false),
        GalleroColor("?sbColorOutline", false),
        ButtonConfiguration(
            true,
            "?documentDataExtractorAlertRetryButton",
            "?accessibilityDescriptionRetryButton",
            BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 1.0),
            ForegroundStyle(true, GalleroColor("?sbColorOnPrimary", false), false)
        ),
        cancelButton = ButtonConfiguration(
            true,
            "?documentDataExtractorAlertCloseScannerButton",
            "?accessibilityDescriptionCloseScannerButton",
            BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 1.0),
            ForegroundStyle(false, GalleroColor("?sbColorPrimary", false), false)
        )
    ),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var keepScreenOn: Boolean = true
) : Parcelable {

    // A present key must hold a non-null value of the expected type; a missing key falls back to the default.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        version = if (source.containsKey("version")) source["version"] as String else "1.0",
        screen = if (source.containsKey("screen")) source["screen"] as String else "DocumentDataExtractor",
        if (source.containsKey("localization"))
            DocumentDataExtractorScreenTextLocalization(source["localization"] as Map<String, Any?>)
        else default().localization,
        if (source.containsKey("palette"))
            Palette(source["palette"] as Map<String, Any?>)
        else default().palette,
        if (source.containsKey("backgroundColor"))
            GalleroColor(source["backgroundColor"] as String, false)
        else default().backgroundColor,
        if (source.containsKey("cameraConfiguration"))
            CameraConfiguration(source["cameraConfiguration"] as Map<String, Any?>)
        else default().cameraConfiguration,
        if (source.containsKey("cameraPermission"))
            CameraPermissionScreen(source["cameraPermission"] as Map<String, Any?>)
        else default().cameraPermission,
        if (source.containsKey("topUserGuidance"))
            UserGuidanceConfiguration(source["topUserGuidance"] as Map<String, Any?>)
        else default().topUserGuidance,
        if (source.containsKey("scanStatusUserGuidance"))
            DocumentDataExtractorGuidanceConfiguration(source["scanStatusUserGuidance"] as Map<String, Any?>)
        else default().scanStatusUserGuidance,
        if (source.containsKey("topBar"))
            TopBarConfiguration(source["topBar"] as Map<String, Any?>)
        else default().topBar,
        if (source.containsKey("topBarOpenIntroScreenButton"))
            IconButton(source["topBarOpenIntroScreenButton"] as Map<String, Any?>)
        else default().topBarOpenIntroScreenButton,
        if (source.containsKey("introScreen"))
            DocumentDataExtractorIntroScreenConfiguration(source["introScreen"] as Map<String, Any?>)
        else default().introScreen,
        if (source.containsKey("actionBar"))
            ActionBarConfiguration(source["actionBar"] as Map<String, Any?>)
        else default().actionBar,
        if (source.containsKey("viewFinder"))
            PermanentViewFinderConfiguration(source["viewFinder"] as Map<String, Any?>)
        else default().viewFinder,
        if (source.containsKey("scannerConfiguration"))
            DocumentDataExtractorConfiguration(source["scannerConfiguration"] as Map<String, Any?>)
        else default().scannerConfiguration,
        if (source.containsKey("extractionProgress"))
            DocumentDataExtractionProgressConfiguration(source["extractionProgress"] as Map<String, Any?>)
        else default().extractionProgress,
        if (source.containsKey("noDocumentFoundTimeout")) (source["noDocumentFoundTimeout"] as Number).toInt() else 5_000,
        if (source.containsKey("accumulationTimeout")) (source["accumulationTimeout"] as Number).toInt() else 3_000,
        if (source.containsKey("successOverlay"))
            ScanCompletionOverlay(source["successOverlay"] as Map<String, Any?>)
        else default().successOverlay,
        if (source.containsKey("noDocumentDetectedAlertDialog"))
            GalleroAlertDialog(source["noDocumentDetectedAlertDialog"] as Map<String, Any?>)
        else default().noDocumentDetectedAlertDialog,
        if (source.containsKey("cantProcessDocumentAlertDialog"))
            GalleroAlertDialog(source["cantProcessDocumentAlertDialog"] as Map<String, Any?>)
        else default().cantProcessDocumentAlertDialog,
        if (source.containsKey("unsupportedDocumentAlertDialog"))
            GalleroAlertDialog(source["unsupportedDocumentAlertDialog"] as Map<String, Any?>)
        else default().unsupportedDocumentAlertDialog,
        if (source.containsKey("scanningTooLongAlertDialog"))
            GalleroAlertDialog(source["scanningTooLongAlertDialog"] as Map<String, Any?>)
        else default().scanningTooLongAlertDialog,
        if (source.containsKey("sound"))
            Sound(source["sound"] as Map<String, Any?>)
        else default().sound,
        if (source.containsKey("vibration"))
            Vibration(source["vibration"] as Map<String, Any?>)
        else default().vibration,
        if (source.containsKey("keepScreenOn")) source["keepScreenOn"] as Boolean else true
    )

    // Hands the converted map to the map constructor, so the same presence and cast rules apply to
    // whatever toMap produces from the JSON object.
    constructor(json: JSONObject) : this(json.toMap())

    // Writes every field under the key the map constructor reads, whether or not the value still
    // equals its default. Reading the result back therefore never falls back to a default. The
    // config argument is passed unchanged to each nested toJson that accepts one.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        // version and screen are vals with fixed defaults, but they are written and read like the
        // other fields. A map may therefore carry any string under these keys, and that string is
        // kept as given.
        json.put("version",                       version)
        json.put("screen",                        screen)
        json.put("localization",                  localization.toJson(config))
        json.put("palette",                       palette.toJson(config))
        // backgroundColor is the only nested value whose toJson takes no config, so the config
        // argument has no say in how it is written.
        json.put("backgroundColor",               backgroundColor.toJson())
        json.put("cameraConfiguration",           cameraConfiguration.toJson(config))
        json.put("cameraPermission",              cameraPermission.toJson(config))
        json.put("topUserGuidance",               topUserGuidance.toJson(config))
        json.put("scanStatusUserGuidance",        scanStatusUserGuidance.toJson(config))
        json.put("topBar",                        topBar.toJson(config))
        json.put("topBarOpenIntroScreenButton",   topBarOpenIntroScreenButton.toJson(config))
        json.put("introScreen",                   introScreen.toJson(config))
        json.put("actionBar",                     actionBar.toJson(config))
        json.put("viewFinder",                    viewFinder.toJson(config))
        json.put("scannerConfiguration",          scannerConfiguration.toJson(config))
        json.put("extractionProgress",            extractionProgress.toJson(config))
        // The timeouts go out as plain ints. The map constructor accepts any Number here and
        // truncates it with toInt, so an incoming 2500.9 is stored as 2500 and written back here
        // as 2500.
        json.put("noDocumentFoundTimeout",        noDocumentFoundTimeout)
        json.put("accumulationTimeout",           accumulationTimeout)
        json.put("successOverlay",                successOverlay.toJson(config))
        json.put("noDocumentDetectedAlertDialog", noDocumentDetectedAlertDialog.toJson(config))
        json.put("cantProcessDocumentAlertDialog",  cantProcessDocumentAlertDialog.toJson(config))
        json.put("unsupportedDocumentAlertDialog",    unsupportedDocumentAlertDialog.toJson(config))
        json.put("scanningTooLongAlertDialog",    scanningTooLongAlertDialog.toJson(config))
        json.put("sound",                         sound.toJson(config))
        json.put("vibration",                     vibration.toJson(config))
        // Written as a JSON boolean. The map constructor casts this key straight to Boolean, so a
        // string such as "true" in its place throws instead of being parsed.
        json.put("keepScreenOn",                  keepScreenOn)
        return json
    }

    // Builds a new instance whose nested settings all come from their own clone calls, rather than
    // holding references to this instance's nested objects. backgroundColor is rebuilt from its
    // value with the one-argument constructor instead of being cloned. Strings, ints and booleans
    // are immutable and are passed over directly.
    fun clone(): DocumentDataExtractorScreenConfiguration {
        // Named arguments tie each value to its field, so the order of this list does not need to
        // match the primary constructor.
        return DocumentDataExtractorScreenConfiguration(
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
            extractionProgress = extractionProgress.clone(),
            noDocumentFoundTimeout = noDocumentFoundTimeout,
            accumulationTimeout = accumulationTimeout,
            successOverlay = successOverlay.clone(),
            noDocumentDetectedAlertDialog = noDocumentDetectedAlertDialog.clone(),
            cantProcessDocumentAlertDialog = cantProcessDocumentAlertDialog.clone(),
            unsupportedDocumentAlertDialog = unsupportedDocumentAlertDialog.clone(),
            scanningTooLongAlertDialog = scanningTooLongAlertDialog.clone(),
            sound = sound.clone(),
            vibration = vibration.clone(),
            keepScreenOn = keepScreenOn
        )
    }

    // Returning 0 declares that the flattened form holds no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Four nested settings (localization, scanStatusUserGuidance, introScreen and
    // extractionProgress) write themselves inline through their own writeToParcel, with no class
    // name in front. The rest go through writeParcelable, which records the class name so that
    // readParcelable can rebuild the object. The Creator must read each field with the matching
    // method at the same position. Inserting, removing or reordering a write here without the same
    // change there shifts every later read.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(version)
        dest.writeString(screen)
        // This is an inline write, so it can only be read back through
        // DocumentDataExtractorScreenTextLocalization.CREATOR, never through readParcelable.
        localization.writeToParcel(dest, flags)
        dest.writeParcelable(palette, flags)
        dest.writeParcelable(backgroundColor, flags)
        dest.writeParcelable(cameraConfiguration, flags)
        dest.writeParcelable(cameraPermission, flags)
        dest.writeParcelable(topUserGuidance, flags)
        // Like localization, this is written inline and read by
        // DocumentDataExtractorGuidanceConfiguration.CREATOR. The same holds for introScreen and
        // extractionProgress below, each through its own CREATOR.
        scanStatusUserGuidance.writeToParcel(dest, flags)
        dest.writeParcelable(topBar, flags)
        dest.writeParcelable(topBarOpenIntroScreenButton, flags)
        introScreen.writeToParcel(dest, flags)
        dest.writeParcelable(actionBar, flags)
        dest.writeParcelable(viewFinder, flags)
        dest.writeParcelable(scannerConfiguration, flags)
        extractionProgress.writeToParcel(dest, flags)
        // The two timeouts are raw ints, and the Creator reads them back with two readInt calls in
        // this same order.
        dest.writeInt(noDocumentFoundTimeout)
        dest.writeInt(accumulationTimeout)
        dest.writeParcelable(successOverlay, flags)
        dest.writeParcelable(noDocumentDetectedAlertDialog, flags)
        dest.writeParcelable(cantProcessDocumentAlertDialog, flags)
        dest.writeParcelable(unsupportedDocumentAlertDialog, flags)
        dest.writeParcelable(scanningTooLongAlertDialog, flags)
        dest.writeParcelable(sound, flags)
        dest.writeParcelable(vibration, flags)
        // A Parcel has no boolean slot here, so keepScreenOn is written as 1 for true and 0 for
        // false. The Creator turns any non-zero int back into true.
        dest.writeInt(if (keepScreenOn) 1 else 0)
    }

    // Mirrors writeToParcel field by field. If any string or parcelable reads back as null, the !!
    // throws, since none of these fields may be null.
    class Creator : Parcelable.Creator<DocumentDataExtractorScreenConfiguration> {
        /**
         * Expects the parcel to be positioned where writeToParcel began, as it is when
         * readParcelable reaches this object's data right after its class name.
         */
        override fun createFromParcel(parcel: Parcel): DocumentDataExtractorScreenConfiguration {
            // This class's own loader is passed to each readParcelable so it can resolve the class
            // names that writeParcelable recorded.
            val loader = DocumentDataExtractorScreenConfiguration::class.java.classLoader
            // Kotlin evaluates named arguments in the order they are written. It is therefore the
            // order of this list, not the constructor's parameter order, that decides the sequence
            // of reads from the parcel, and it must match writeToParcel.
            return DocumentDataExtractorScreenConfiguration(
                version = parcel.readString()!!,
                screen = parcel.readString()!!,
                localization = DocumentDataExtractorScreenTextLocalization.CREATOR.createFromParcel(parcel),
                palette = parcel.readParcelable<Palette>(loader)!!,
                backgroundColor = parcel.readParcelable<GalleroColor>(loader)!!,
                cameraConfiguration = parcel.readParcelable<CameraConfiguration>(loader)!!,
                cameraPermission = parcel.readParcelable<CameraPermissionScreen>(loader)!!,
                topUserGuidance = parcel.readParcelable<UserGuidanceConfiguration>(loader)!!,
                scanStatusUserGuidance = DocumentDataExtractorGuidanceConfiguration.CREATOR.createFromParcel(parcel),
                topBar = parcel.readParcelable<TopBarConfiguration>(loader)!!,
                topBarOpenIntroScreenButton = parcel.readParcelable<IconButton>(loader)!!,
                introScreen = DocumentDataExtractorIntroScreenConfiguration.CREATOR.createFromParcel(parcel),
                actionBar = parcel.readParcelable<ActionBarConfiguration>(loader)!!,
                viewFinder = parcel.readParcelable<PermanentViewFinderConfiguration>(loader)!!,
                scannerConfiguration = parcel.readParcelable<DocumentDataExtractorConfiguration>(loader)!!,
                extractionProgress = DocumentDataExtractionProgressConfiguration.CREATOR.createFromParcel(parcel),
                noDocumentFoundTimeout = parcel.readInt(),
                accumulationTimeout = parcel.readInt(),
                successOverlay = parcel.readParcelable<ScanCompletionOverlay>(loader)!!,
                noDocumentDetectedAlertDialog = parcel.readParcelable<GalleroAlertDialog>(loader)!!,
                cantProcessDocumentAlertDialog = parcel.readParcelable<GalleroAlertDialog>(loader)!!,
                unsupportedDocumentAlertDialog = parcel.readParcelable<GalleroAlertDialog>(loader)!!,
                scanningTooLongAlertDialog = parcel.readParcelable<GalleroAlertDialog>(loader)!!,
                sound = parcel.readParcelable<Sound>(loader)!!,
                vibration = parcel.readParcelable<Vibration>(loader)!!,
                keepScreenOn = parcel.readInt() != 0
            )
        }

        /**
         * Part of the Parcelable.Creator contract. The array starts filled with nulls, so size 3
         * gives [null, null, null].
         */
        override fun newArray(size: Int): Array<DocumentDataExtractorScreenConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractorScreenConfiguration> = Creator()

        @JvmStatic
        fun default(): DocumentDataExtractorScreenConfiguration {
            // The map constructor repeats the literal defaults for version, screen, the two
            // timeouts and keepScreenOn instead of reading them from here. A change to any of
            // those defaults in the primary constructor must be copied there as well, or the two
            // paths will disagree.
            return DocumentDataExtractorScreenConfiguration()
        }
    }
}
