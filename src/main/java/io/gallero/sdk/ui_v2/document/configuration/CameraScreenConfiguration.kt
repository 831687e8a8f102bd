/*
 * Holds every setting of the document scanner camera screen as one mutable data class, with a
 * default for each of its 23 fields. A map constructor, and a JSONObject constructor that feeds
 * into it, take any key that is present and otherwise build the same default as the primary
 * constructor. toJson writes all fields back under the same key names. writeToParcel and
 * Creator.createFromParcel form the Parcelable pair and must handle the fields in one shared
 * order, each by a matching mechanism. clone gives a deep copy instead of copy()'s shared
 * references.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentscanner.DocumentScannerParameters
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlinx.parcelize.parcelableCreator
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the document scanner camera screen.
 */
data class CameraScreenConfiguration(
    /**
     * Acknowledgement screen configuration.
     */
    var acknowledgement: AcknowledgementScreenConfiguration = AcknowledgementScreenConfiguration(),

    /**
     * Introduction screen configuration.
     */
    var introduction: IntroductionScreenConfiguration = IntroductionScreenConfiguration(),

    /**
     * Scan assistance overlay configuration.
     */
    var scanAssistanceOverlay: ScanAssistanceOverlay = ScanAssistanceOverlay(),

    /**
     * Camera permission screen configuration.
     */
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
                iconVisible = false,
                color = GalleroColor("?sbColorOnPrimary", false),
                useShadow = false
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
                iconVisible = false,
                color = GalleroColor("?sbColorPrimary", false),
                useShadow = false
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

    /**
     * Camera screen top bar title configuration.
     *
     * Default values: ?cameraTopBarTitle, ?sbColorOnPrimary
     */
    var topBarTitle: StyledText = StyledText(
        text = "?cameraTopBarTitle",
        color = GalleroColor("?sbColorOnPrimary", false)
    ),

    /**
     * Camera screen top bar intro button configuration.
     *
     * Default values: ?sbColorOnPrimary, ?accessibilityDescriptionCameraTopBarIntroButton
     */
    var topBarIntroButton: IconButton = IconButton(
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionCameraTopBarIntroButton"
    ),

    /**
     * Camera screen top bar back button configuration.
     */
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        visible = true,
        text = "?cameraTopBarCancelButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCameraTopBarCancelButton",
        background = BackgroundStyle(
            fillColor = GalleroColor("#00000000", false),
            strokeColor = GalleroColor("#00000000", false),
            strokeWidth = 0.0
        ),
        foreground = ForegroundStyle(
            iconVisible = true,
            color = GalleroColor("?sbColorOnPrimary", false),
            useShadow = false
        )
    ),

    /**
     * Camera screen top user guidance text configuration.
     *
     * Default values: ?cameraTopGuidance, ?sbColorOnPrimary
     */
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(
            text = "?cameraTopGuidance",
            color = GalleroColor("?sbColorOnPrimary", false)
        )
    ),

    /**
     * Camera screen user guidance configuration.
     */
    var userGuidance: DocumentScannerUserGuidance = DocumentScannerUserGuidance(),

    /**
     * Camera screen background color.
     *
     * Default value: #000000FF
     */
    var backgroundColor: GalleroColor = GalleroColor("#000000FF", false),

    /**
     * Enables auto rotation of the images after capture.
     *
     * true by default
     */
    var autoRotateImages: Boolean = true,

    /**
     * Enables presenting the review screen after each scan.
     *
     * false by default
     */
    var openReviewAfterEachScan: Boolean = false,

    /**
     * Camera screen configuration.
     */
    var cameraConfiguration: DocumentScannerCameraConfiguration = DocumentScannerCameraConfiguration(),

    /**
     * Camera frame processing configuration.
     */
    var scannerParameters: DocumentScannerParameters = DocumentScannerParameters(),

    /**
     * Camera screen polygon configuration.
     */
    var polygon: DocumentPolygonConfiguration = DocumentPolygonConfiguration(),

    /**
     * Camera screen bottom bar configuration.
     */
    var bottomBar: CameraBottomBar = CameraBottomBar(),

    /**
     * Camera screen view finder configuration.
     */
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(
        aspectRatio = AspectRatio(
            width = 21.0,
            height = 29.0
        ),
        visible = false
    ),

    /**
     * Camera screen Capture feedback configuration.
     */
    var captureFeedback: CaptureFeedback = CaptureFeedback(),

    /**
     * Vibration configuration.
     */
    var vibration: Vibration = Vibration(
        enabled = true
    ),

    /**
     * Timeout properties for detection or manual shutter
     */
    var timeouts: Timeouts = Timeouts(
        autoCancelTimeout = 0,
        initialScanDelay = 0
    ),

    /**
     * Error alert dialog configuration for reached limit
     */
    var limitReachedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(
            text = "?cameraLimitReachedAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        subtitle = StyledText(
            text = "?cameraLimitReachedAlertSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        okButton = ButtonConfiguration(
            text = "?cameraLimitReachedOkButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionCameraLimitReachedOkButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        ),
        cancelButton = ButtonConfiguration(
            visible = false
        )
    ),

    /**
     * Error alert dialog configuration for canceled image scanning process
     */
    var cancelAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(
            text = "?cameraCancelAlertTitle",
            color = GalleroColor("?sbColorOnSurface", false)
        ),
        subtitle = StyledText(
            text = "?cameraCancelAlertSubtitle",
            color = GalleroColor("?sbColorOnSurfaceVariant", false)
        ),
        okButton = ButtonConfiguration(
            text = "?cameraCancelYesButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionCameraCancelYesButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("?sbColorPrimary", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        ),
        cancelButton = ButtonConfiguration(
            text = "?cameraCancelNoButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionCameraCancelNoButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                color = GalleroColor("?sbColorPrimary", false)
            )
        )
    ),

    /**
     * Configuration for the Document Quality Analyzer.
     */
    var documentQualityAnalyzerConfiguration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()

) : Parcelable {

    // Builds each field from the entry under its own key, passing arguments by position in the
    // primary constructor's order. Presence is tested with containsKey, not by null value, so a
    // key that maps to null is still cast and throws instead of using the default. A value of the
    // wrong runtime type, such as the String "true" for autoRotateImages, throws
    // ClassCastException. The generic parameters of the nested Map casts are unchecked, so each
    // nested constructor meets bad entries only when it reads them. For example,
    // mapOf("openReviewAfterEachScan" to true) gives the defaults everywhere except that one flag.
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("acknowledgement")) AcknowledgementScreenConfiguration((source["acknowledgement"] as Map<String, Any?>)) else AcknowledgementScreenConfiguration(),
        if (source.containsKey("introduction")) IntroductionScreenConfiguration((source["introduction"] as Map<String, Any?>)) else IntroductionScreenConfiguration(),
        if (source.containsKey("scanAssistanceOverlay")) ScanAssistanceOverlay((source["scanAssistanceOverlay"] as Map<String, Any?>)) else ScanAssistanceOverlay(),
        if (source.containsKey("cameraPermission")) CameraPermissionScreen((source["cameraPermission"] as Map<String, Any?>)) else CameraPermissionScreen(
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
                    iconVisible = false,
                    color = GalleroColor("?sbColorOnPrimary", false),
                    useShadow = false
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
                    iconVisible = false,
                    color = GalleroColor("?sbColorPrimary", false),
                    useShadow = false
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
        if (source.containsKey("topBarTitle")) StyledText((source["topBarTitle"] as Map<String, Any?>)) else StyledText(
            text = "?cameraTopBarTitle",
            color = GalleroColor("?sbColorOnPrimary", false)
        ),
        if (source.containsKey("topBarIntroButton")) IconButton((source["topBarIntroButton"] as Map<String, Any?>)) else IconButton(
            color = GalleroColor("?sbColorOnPrimary", false),
            accessibilityDescription = "?accessibilityDescriptionCameraTopBarIntroButton"
        ),
        if (source.containsKey("topBarBackButton")) ButtonConfiguration((source["topBarBackButton"] as Map<String, Any?>)) else ButtonConfiguration(
            visible = true,
            text = "?cameraTopBarCancelButtonTitle",
            accessibilityDescription = "?accessibilityDescriptionCameraTopBarCancelButton",
            background = BackgroundStyle(
                fillColor = GalleroColor("#00000000", false),
                strokeColor = GalleroColor("#00000000", false),
                strokeWidth = 0.0
            ),
            foreground = ForegroundStyle(
                iconVisible = true,
                color = GalleroColor("?sbColorOnPrimary", false),
                useShadow = false
            )
        ),
        if (source.containsKey("topUserGuidance")) UserGuidanceConfiguration((source["topUserGuidance"] as Map<String, Any?>)) else UserGuidanceConfiguration(
            title = StyledText(
                text = "?cameraTopGuidance",
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        ),
        if (source.containsKey("userGuidance")) DocumentScannerUserGuidance((source["userGuidance"] as Map<String, Any?>)) else DocumentScannerUserGuidance(),
        if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("#000000FF", false),
        if (source.containsKey("autoRotateImages")) source["autoRotateImages"] as Boolean else true,
        if (source.containsKey("openReviewAfterEachScan")) source["openReviewAfterEachScan"] as Boolean else false,
        if (source.containsKey("cameraConfiguration")) DocumentScannerCameraConfiguration((source["cameraConfiguration"] as Map<String, Any>)) else DocumentScannerCameraConfiguration(),
        if (source.containsKey("scannerParameters")) DocumentScannerParameters((source["scannerParameters"] as Map<String, Any?>)) else DocumentScannerParameters(),
        if (source.containsKey("polygon")) DocumentPolygonConfiguration((source["polygon"] as Map<String, Any?>)) else DocumentPolygonConfiguration(),
        if (source.containsKey("bottomBar")) CameraBottomBar((source["bottomBar"] as Map<String, Any?>)) else CameraBottomBar(),
        if (source.containsKey("viewFinder")) ViewFinderConfiguration((source["viewFinder"] as Map<String, Any?>)) else ViewFinderConfiguration(
            aspectRatio = AspectRatio(
                width = 21.0,
                height = 29.0
            ),
            visible = false
        ),
        if (source.containsKey("captureFeedback")) CaptureFeedback((source["captureFeedback"] as Map<String, Any?>)) else CaptureFeedback(),
        if (source.containsKey("vibration")) Vibration((source["vibration"] as Map<String, Any?>)) else Vibration(enabled = true),
        if (source.containsKey("timeouts")) Timeouts((source["timeouts"] as Map<String, Any?>)) else Timeouts(
            autoCancelTimeout = 0,
            initialScanDelay = 0
        ),
        if (source.containsKey("limitReachedAlertDialog")) GalleroAlertDialog((source["limitReachedAlertDialog"] as Map<String, Any?>)) else GalleroAlertDialog(
            title = StyledText(
                text = "?cameraLimitReachedAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            subtitle = StyledText(
                text = "?cameraLimitReachedAlertSubtitle",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            okButton = ButtonConfiguration(
                text = "?cameraLimitReachedOkButtonTitle",
                accessibilityDescription = "?accessibilityDescriptionCameraLimitReachedOkButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            ),
            cancelButton = ButtonConfiguration(
                visible = false
            )
        ),
        if (source.containsKey("cancelAlertDialog")) GalleroAlertDialog((source["cancelAlertDialog"] as Map<String, Any?>)) else GalleroAlertDialog(
            title = StyledText(
                text = "?cameraCancelAlertTitle",
                color = GalleroColor("?sbColorOnSurface", false)
            ),
            subtitle = StyledText(
                text = "?cameraCancelAlertSubtitle",
                color = GalleroColor("?sbColorOnSurfaceVariant", false)
            ),
            okButton = ButtonConfiguration(
                text = "?cameraCancelYesButtonTitle",
                accessibilityDescription = "?accessibilityDescriptionCameraCancelYesButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("?sbColorPrimary", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorOnPrimary", false)
                )
            ),
            cancelButton = ButtonConfiguration(
                text = "?cameraCancelNoButtonTitle",
                accessibilityDescription = "?accessibilityDescriptionCameraCancelNoButton",
                background = BackgroundStyle(
                    fillColor = GalleroColor("#00000000", false),
                    strokeWidth = 0.0
                ),
                foreground = ForegroundStyle(
                    color = GalleroColor("?sbColorPrimary", false)
                )
            )
        ),
        if (source.containsKey("documentQualityAnalyzerConfiguration")) DocumentQualityAnalyzerConfiguration((source["documentQualityAnalyzerConfiguration"] as Map<String, Any?>)) else DocumentQualityAnalyzerConfiguration(),
    )

    // Delegates to the map constructor through toMap. Nested objects therefore succeed only if
    // toMap turns them into Map values, and leaves turn into the String and Boolean types that the
    // casts above expect.
    @Throws(JSONException::class)
    constructor(json: JSONObject): this(json.toMap())

    // Writes all 23 fields under the same keys that the map constructor looks for, so the result
    // can be passed back to the JSONObject constructor. Whether each nested value survives that
    // trip depends on its own toJson and map constructor agreeing. The one config object is passed
    // unchanged to every nested toJson that accepts it, so all sections serialise under the same
    // settings.
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        // A fresh JSONObject is built on every call, and later changes to this configuration do
        // not reach a result returned earlier.
        val result = JSONObject()
        // Nested configurations are stored as the JSONObject their own toJson returns. Each key
        // string here must match the containsKey check in the map constructor exactly, or the
        // value is silently replaced by the default when read back.
        result.put("acknowledgement", acknowledgement.toJson(config))
        result.put("introduction", introduction.toJson(config))
        result.put("scanAssistanceOverlay", scanAssistanceOverlay.toJson(config))
        // cameraPermission is written in full even when it equals the default, so the output
        // always carries every key rather than only the changed ones.
        result.put("cameraPermission", cameraPermission.toJson(config))
        result.put("topBarTitle", topBarTitle.toJson(config))
        result.put("topBarIntroButton", topBarIntroButton.toJson(config))
        result.put("topBarBackButton", topBarBackButton.toJson(config))
        result.put("topUserGuidance", topUserGuidance.toJson(config))
        result.put("userGuidance", userGuidance.toJson(config))
        // GalleroColor's toJson takes no config argument. The map constructor expects this key to
        // hold a String.
        result.put("backgroundColor", backgroundColor.toJson())
        // The booleans go in as JSON booleans, which the map constructor reads back with a plain
        // Boolean cast. Writing them as strings or numbers would make that cast throw.
        result.put("autoRotateImages", autoRotateImages)
        result.put("openReviewAfterEachScan", openReviewAfterEachScan)
        // The map constructor casts this entry to Map<String, Any> rather than Map<String, Any?>.
        // Because generic casts are unchecked, that difference has no effect at runtime.
        result.put("cameraConfiguration", cameraConfiguration.toJson(config))
        result.put("scannerParameters", scannerParameters.toJson(config))
        result.put("polygon", polygon.toJson(config))
        result.put("bottomBar", bottomBar.toJson(config))
        // viewFinder holds a default aspect ratio of 21 by 29 with visible set to false, and is
        // written like any other nested section.
        result.put("viewFinder", viewFinder.toJson(config))
        result.put("captureFeedback", captureFeedback.toJson(config))
        result.put("vibration", vibration.toJson(config))
        result.put("timeouts", timeouts.toJson(config))
        result.put("limitReachedAlertDialog", limitReachedAlertDialog.toJson(config))
        result.put("cancelAlertDialog", cancelAlertDialog.toJson(config))
        // Last key written. A new field needs a put here and a matching containsKey branch in the
        // map constructor, or it will be lost in a JSON round trip.
        result.put("documentQualityAnalyzerConfiguration", documentQualityAnalyzerConfiguration.toJson(config))

        // No validation runs before returning, so the JSON reflects whatever values the mutable
        // fields hold at the time of the call.
        return result
    }

    /**
     * Default internal companion fields and methods.
     */
    companion object {
        @JvmField @Suppress("unused") val CREATOR: Parcelable.Creator<CameraScreenConfiguration> = Creator()

        @JvmStatic
        @Suppress("unused")
        fun default(): CameraScreenConfiguration = CameraScreenConfiguration()
    }

    // Reads the fields in the same order as writeToParcel writes them.
    class Creator : Parcelable.Creator<CameraScreenConfiguration> {
        /**
         * The read mechanism for each field must mirror the write. Fields that writeToParcel
         * writes through their own writeToParcel are read through their CREATOR or
         * parcelableCreator. Fields that go through dest.writeParcelable are read with
         * readParcelable, which first reads the class name the write stored, then resolves it with
         * this class's class loader. Using the wrong one, or swapping two lines, shifts the read
         * position and corrupts every later field. The !! throws NullPointerException if a null
         * parcelable is read back.
         */
        override fun createFromParcel(parcel: Parcel): CameraScreenConfiguration = CameraScreenConfiguration(
            AcknowledgementScreenConfiguration.CREATOR.createFromParcel(parcel),
            IntroductionScreenConfiguration.CREATOR.createFromParcel(parcel),
            ScanAssistanceOverlay.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            DocumentScannerUserGuidance.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcelableCreator<DocumentScannerCameraConfiguration>().createFromParcel(parcel),
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcelableCreator<DocumentPolygonConfiguration>().createFromParcel(parcel),
            CameraBottomBar.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            CaptureFeedback.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!,
            parcel.readParcelable(CameraScreenConfiguration::class.java.classLoader)!!
        )

        /**
         * Required by Parcelable.Creator. It returns an array of the requested size whose entries
         * are all null.
         */
        override fun newArray(size: Int): Array<CameraScreenConfiguration?> = arrayOfNulls(size)
    }

    // Calls clone() on each nested configuration instead of sharing references as the data class
    // copy() would. Arguments are positional and must follow the primary constructor's order.
    // backgroundColor is rebuilt from its value through the one-argument GalleroColor constructor,
    // and the booleans are copied as values.
    fun clone() = CameraScreenConfiguration(
        acknowledgement.clone(),
        introduction.clone(),
        scanAssistanceOverlay.clone(),
        cameraPermission.clone(),
        topBarTitle.clone(),
        topBarIntroButton.clone(),
        topBarBackButton.clone(),
        topUserGuidance.clone(),
        userGuidance.clone(),
        GalleroColor(backgroundColor.value),
        autoRotateImages,
        openReviewAfterEachScan,
        cameraConfiguration.clone(),
        scannerParameters.clone(),
        polygon.clone(),
        bottomBar.clone(),
        viewFinder.clone(),
        captureFeedback.clone(),
        vibration.clone(),
        timeouts.clone(),
        limitReachedAlertDialog.clone(),
        cancelAlertDialog.clone(),
        documentQualityAnalyzerConfiguration.clone()
    )

    // Returns 0, so this object declares no CONTENTS_FILE_DESCRIPTOR flag. No nested value here
    // reports a file descriptor upward through this method.
    override fun describeContents(): Int = 0

    // Writes the fields in the primary constructor's order using two mechanisms: some call the
    // nested type's own writeToParcel and add no type header, while others use
    // dest.writeParcelable, which records the class name first. The flags are passed through
    // unchanged to every nested write.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written inline without a class name, so Creator must read this with
        // AcknowledgementScreenConfiguration.CREATOR and not readParcelable.
        acknowledgement.writeToParcel(dest, flags)
        introduction.writeToParcel(dest, flags)
        scanAssistanceOverlay.writeToParcel(dest, flags)
        // writeParcelable stores the class name before the contents, which is why Creator reads
        // this position with readParcelable and the class loader.
        dest.writeParcelable(cameraPermission, flags)
        dest.writeParcelable(topBarTitle, flags)
        dest.writeParcelable(topBarIntroButton, flags)
        dest.writeParcelable(topBarBackButton, flags)
        dest.writeParcelable(topUserGuidance, flags)
        // userGuidance is written inline between two writeParcelable fields. Creator reads it
        // through DocumentScannerUserGuidance.CREATOR at the same position.
        userGuidance.writeToParcel(dest, flags)
        // backgroundColor is written as a parcelable with its class header, unlike toJson, which
        // stores it as a String.
        dest.writeParcelable(backgroundColor, flags)
        // Booleans are stored as ints, 1 for true and 0 for false. Creator turns them back with !=
        // 0, so true is written as 1 and then read as 1 != 0, which gives true.
        dest.writeInt(if (autoRotateImages) 1 else 0)
        dest.writeInt(if (openReviewAfterEachScan) 1 else 0)
        // Written inline. Creator reads it through
        // parcelableCreator<DocumentScannerCameraConfiguration>(), which has to read exactly the
        // bytes this call writes.
        cameraConfiguration.writeToParcel(dest, flags)
        dest.writeParcelable(scannerParameters, flags)
        // polygon is also written inline and read back through parcelableCreator, at the same
        // position between scannerParameters and bottomBar.
        polygon.writeToParcel(dest, flags)
        bottomBar.writeToParcel(dest, flags)
        dest.writeParcelable(viewFinder, flags)
        // captureFeedback is written inline and read through CaptureFeedback.CREATOR. The five
        // fields after it all use writeParcelable.
        captureFeedback.writeToParcel(dest, flags)
        dest.writeParcelable(vibration, flags)
        dest.writeParcelable(timeouts, flags)
        dest.writeParcelable(limitReachedAlertDialog, flags)
        dest.writeParcelable(cancelAlertDialog, flags)
        // Last field written. A new field must be added in the same position here, in
        // Creator.createFromParcel with the matching read mechanism, and in the primary
        // constructor's positional order that clone and Creator rely on.
        dest.writeParcelable(documentQualityAnalyzerConfiguration, flags)
    }
}
