/*
 * Carries every user-facing string of the document scanner and cropping screens, with English
 * defaults, and moves them between JSON, maps and parcels. Each field is read from the map under
 * its own name, written back by toJson under the same name, and copied by clone. The extension
 * mappedStrings turns the live values into a name-to-text map by reflection. Other configurations
 * refer to these texts through "?name" values whose name must equal a property here, as in
 * CroppingBottomBar's "?croppingDetectButtonTitle". Adding a text therefore takes a constructor
 * parameter, a map constructor line and a toJson put, while mappedStrings needs no change.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Texts of the document scanner and cropping screens. A configuration text of the form "?name" is
 * replaced by the property of that name (see [mappedStrings]), so every property is a String.
 */
@Parcelize
data class DocumentScannerTextLocalization(
    var accessibilityDescriptionCameraAutoSnapButton: String = "Camera auto snap button",
    var accessibilityDescriptionCameraCancelNoButton: String = "Camera cancel no button",
    var accessibilityDescriptionCameraCancelYesButton: String = "Camera cancel yes button",
    var accessibilityDescriptionCameraImportButton: String = "Camera import button",
    var accessibilityDescriptionCameraLimitReachedOkButton: String = "Camera limit reached ok button",
    var accessibilityDescriptionCameraManualSnapButton: String = "Camera manual snap button",
    var accessibilityDescriptionCameraPermissionCloseButton: String = "Camera permission close button",
    var accessibilityDescriptionCameraPermissionEnableCameraButton: String = "Camera permission enable camera button",
    var accessibilityDescriptionCameraPreviewButton: String = "Camera preview button",
    var accessibilityDescriptionCameraShutterButton: String = "Camera shutter button",
    var accessibilityDescriptionCameraTopBarCancelButton: String = "Camera top bar cancel button",
    var accessibilityDescriptionCameraTopBarIntroButton: String = "Camera top bar intro button",
    var accessibilityDescriptionCameraTorchOffButton: String = "Camera torch off button",
    var accessibilityDescriptionCameraTorchOnButton: String = "Camera torch on button",
    var accessibilityDescriptionCroppingDetectButton: String = "Cropping detect button",
    var accessibilityDescriptionCroppingResetButton: String = "Cropping reset button",
    var accessibilityDescriptionCroppingRotateButton: String = "Cropping rotate button",
    var accessibilityDescriptionCroppingTopBarCancelButton: String = "Cropping top bar cancel button",
    var accessibilityDescriptionCroppingTopBarConfirmButton: String = "Cropping top bar confirm button",
    var accessibilityDescriptionIntroScreenDoneButton: String = "Intro screen done button",
    var accessibilityDescriptionReorderTopBarBackButton: String = "Reorder top bar back button",
    var accessibilityDescriptionReorderTopBarConfirmButton: String = "Reorder top bar confirm button",
    var accessibilityDescriptionReviewAddButton: String = "Review add button",
    var accessibilityDescriptionReviewCropButton: String = "Review crop button",
    var accessibilityDescriptionReviewDeleteAllButton: String = "Review delete all button",
    var accessibilityDescriptionReviewDeleteButton: String = "Review delete button",
    var accessibilityDescriptionReviewNextPageButton: String = "Review next page button",
    var accessibilityDescriptionReviewPreviousPageButton: String = "Review previous page button",
    var accessibilityDescriptionReviewReorderPagesButton: String = "Review reorder pages button",
    var accessibilityDescriptionReviewRetakeButton: String = "Review retake button",
    var accessibilityDescriptionReviewRotateButton: String = "Review rotate button",
    var accessibilityDescriptionReviewSubmitButton: String = "Review submit button",
    var accessibilityDescriptionReviewTopBarBackButton: String = "Review top bar back button",
    var accessibilityDescriptionReviewTopBarMoreButton: String = "Review top bar more button",
    var accessibilityDescriptionReviewZoomButton: String = "Review zoom button",
    var accessibilityDescriptionZoomOverlayCancelButton: String = "Zoom overlay cancel button",
    var acknowledgementScreenBadImageHint: String = "The quality of this page seems poor.",
    var cameraAutoSnapButtonTitle: String = "Auto",
    var cameraBadgedPreviewButtonTitle: String = "Preview",
    var cameraCancelAlertSubtitle: String = "The pages scanned so far will be lost.",
    var cameraCancelAlertTitle: String = "Discard the scanned pages?",
    var cameraCancelNoButtonTitle: String = "Keep scanning",
    var cameraCancelYesButtonTitle: String = "Discard",
    var cameraImportButtonTitle: String = "Import",
    var cameraLimitReachedAlertSubtitle: String = "You cannot scan more pages for this document.",
    var cameraLimitReachedAlertTitle: String = "Maximum number of pages reached",
    var cameraLimitReachedOkButtonTitle: String = "OK",
    var cameraManualSnapButtonTitle: String = "Manual",
    var cameraPermissionCloseButton: String = "Close",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPreviewButtonTitle: String = "Preview",
    var cameraTopBarCancelButtonTitle: String = "Cancel",
    var cameraTopBarTitle: String = "Scan Document",
    var cameraTopGuidance: String = "Scan each page of your document.",
    var cameraTorchOffButtonTitle: String = "Flash",
    var cameraTorchOnButtonTitle: String = "Flash",
    var cameraUserGuidanceBadAngles: String = "Bad angle",
    var cameraUserGuidanceBadAspectRatio: String = "Bad aspect ratio",
    var cameraUserGuidanceCapturing: String = "Capturing...",
    var cameraUserGuidanceNoDocumentFound: String = "No document found",
    var cameraUserGuidanceOrientationMismatch: String = "Rotate the document",
    var cameraUserGuidanceReadyToCapture: String = "Don't move",
    var cameraUserGuidanceReadyToCaptureManual: String = "Ready to capture",
    var cameraUserGuidanceStart: String = "Position the document",
    var cameraUserGuidanceTextHintOffCenter: String = "Move the document into the center",
    var cameraUserGuidanceTooDark: String = "Too dark",
    var cameraUserGuidanceTooNoisy: String = "Background too noisy",
    var cameraUserGuidanceTooSmall: String = "Move closer",
    var croppingDetectButtonTitle: String = "Detect",
    var croppingResetButtonTitle: String = "Reset",
    var croppingRotateButtonTitle: String = "Rotate",
    var croppingScreenTitle: String = "Crop",
    var croppingTopBarCancelButtonTitle: String = "Cancel",
    var croppingTopBarConfirmButtonTitle: String = "Done",
    var introScreenDoneButton: String = "Done",
    var introScreenSubtitle: String = "",
    var introScreenText: String = "Place the document on a dark, plain surface and hold the camera above it.",
    var introScreenTitle: String = "How to scan a document",
    var reorderPageGuidance: String = "Drag a page to move it.",
    var reorderPageText: String = "%d",
    var reorderPageTitle: String = "Reorder pages",
    var reorderTopBarBackButtonTitle: String = "Back",
    var reorderTopBarConfirmButtonTitle: String = "Done",
    var reviewDeleteAllPagesAlertSubtitle: String = "All pages will be removed from the document.",
    var reviewDeleteAllPagesAlertTitle: String = "Delete all pages?",
    var reviewDeletePageAlertSubtitle: String = "The page will be removed from the document.",
    var reviewDeletePageAlertTitle: String = "Delete this page?",
    var reviewScreenAddButtonTitle: String = "Add",
    var reviewScreenCropButtonTitle: String = "Crop",
    var reviewScreenDeleteAllButtonTitle: String = "Delete all",
    var reviewScreenDeleteButtonTitle: String = "Delete",
    var reviewScreenPageCount: String = "Page %d of %d",
    var reviewScreenReorderPagesButtonTitle: String = "Reorder pages",
    var reviewScreenRetakeButtonTitle: String = "Retake",
    var reviewScreenRotateButtonTitle: String = "Rotate",
    var reviewScreenSubmitButtonTitle: String = "Submit",
    var reviewScreenTitle: String = "Review (%d)",
    var reviewTopBarBackButtonTitle: String = "Back",
    var zoomOverlayCancelButtonText: String = "Close",
) : Parcelable {

    /** Keys are the property names; a missing key keeps the default text. */
    constructor(source: Map<String, Any?>) : this(
        accessibilityDescriptionCameraAutoSnapButton = source["accessibilityDescriptionCameraAutoSnapButton"] as String? ?: "Camera auto snap button",
        accessibilityDescriptionCameraCancelNoButton = source["accessibilityDescriptionCameraCancelNoButton"] as String? ?: "Camera cancel no button",
        accessibilityDescriptionCameraCancelYesButton = source["accessibilityDescriptionCameraCancelYesButton"] as String? ?: "Camera cancel yes button",
        accessibilityDescriptionCameraImportButton = source["accessibilityDescriptionCameraImportButton"] as String? ?: "Camera import button",
        accessibilityDescriptionCameraLimitReachedOkButton = source["accessibilityDescriptionCameraLimitReachedOkButton"] as String? ?: "Camera limit reached ok button",
        accessibilityDescriptionCameraManualSnapButton = source["accessibilityDescriptionCameraManualSnapButton"] as String? ?: "Camera manual snap button",
        accessibilityDescriptionCameraPermissionCloseButton = source["accessibilityDescriptionCameraPermissionCloseButton"] as String? ?: "Camera permission close button",
        accessibilityDescriptionCameraPermissionEnableCameraButton = source["accessibilityDescriptionCameraPermissionEnableCameraButton"] as String? ?: "Camera permission enable camera button",
        accessibilityDescriptionCameraPreviewButton = source["accessibilityDescriptionCameraPreviewButton"] as String? ?: "Camera preview button",
        accessibilityDescriptionCameraShutterButton = source["accessibilityDescriptionCameraShutterButton"] as String? ?: "Camera shutter button",
        accessibilityDescriptionCameraTopBarCancelButton = source["accessibilityDescriptionCameraTopBarCancelButton"] as String? ?: "Camera top bar cancel button",
        accessibilityDescriptionCameraTopBarIntroButton = source["accessibilityDescriptionCameraTopBarIntroButton"] as String? ?: "Camera top bar intro button",
        accessibilityDescriptionCameraTorchOffButton = source["accessibilityDescriptionCameraTorchOffButton"] as String? ?: "Camera torch off button",
        accessibilityDescriptionCameraTorchOnButton = source["accessibilityDescriptionCameraTorchOnButton"] as String? ?: "Camera torch on button",
        accessibilityDescriptionCroppingDetectButton = source["accessibilityDescriptionCroppingDetectButton"] as String? ?: "Cropping detect button",
        accessibilityDescriptionCroppingResetButton = source["accessibilityDescriptionCroppingResetButton"] as String? ?: "Cropping reset button",
        accessibilityDescriptionCroppingRotateButton = source["accessibilityDescriptionCroppingRotateButton"] as String? ?: "Cropping rotate button",
        accessibilityDescriptionCroppingTopBarCancelButton = source["accessibilityDescriptionCroppingTopBarCancelButton"] as String? ?: "Cropping top bar cancel button",
        accessibilityDescriptionCroppingTopBarConfirmButton = source["accessibilityDescriptionCroppingTopBarConfirmButton"] as String? ?: "Cropping top bar confirm button",
        accessibilityDescriptionIntroScreenDoneButton = source["accessibilityDescriptionIntroScreenDoneButton"] as String? ?: "Intro screen done button",
        accessibilityDescriptionReorderTopBarBackButton = source["accessibilityDescriptionReorderTopBarBackButton"] as String? ?: "Reorder top bar back button",
        accessibilityDescriptionReorderTopBarConfirmButton = source["accessibilityDescriptionReorderTopBarConfirmButton"] as String? ?: "Reorder top bar confirm button",
        accessibilityDescriptionReviewAddButton = source["accessibilityDescriptionReviewAddButton"] as String? ?: "Review add button",
        accessibilityDescriptionReviewCropButton = source["accessibilityDescriptionReviewCropButton"] as String? ?: "Review crop button",
        accessibilityDescriptionReviewDeleteAllButton = source["accessibilityDescriptionReviewDeleteAllButton"] as String? ?: "Review delete all button",
        accessibilityDescriptionReviewDeleteButton = source["accessibilityDescriptionReviewDeleteButton"] as String? ?: "Review delete button",
        accessibilityDescriptionReviewNextPageButton = source["accessibilityDescriptionReviewNextPageButton"] as String? ?: "Review next page button",
        accessibilityDescriptionReviewPreviousPageButton = source["accessibilityDescriptionReviewPreviousPageButton"] as String? ?: "Review previous page button",
        accessibilityDescriptionReviewReorderPagesButton = source["accessibilityDescriptionReviewReorderPagesButton"] as String? ?: "Review reorder pages button",
        accessibilityDescriptionReviewRetakeButton = source["accessibilityDescriptionReviewRetakeButton"] as String? ?: "Review retake button",
        accessibilityDescriptionReviewRotateButton = source["accessibilityDescriptionReviewRotateButton"] as String? ?: "Review rotate button",
        accessibilityDescriptionReviewSubmitButton = source["accessibilityDescriptionReviewSubmitButton"] as String? ?: "Review submit button",
        accessibilityDescriptionReviewTopBarBackButton = source["accessibilityDescriptionReviewTopBarBackButton"] as String? ?: "Review top bar back button",
        accessibilityDescriptionReviewTopBarMoreButton = source["accessibilityDescriptionReviewTopBarMoreButton"] as String? ?: "Review top bar more button",
        accessibilityDescriptionReviewZoomButton = source["accessibilityDescriptionReviewZoomButton"] as String? ?: "Review zoom button",
        accessibilityDescriptionZoomOverlayCancelButton = source["accessibilityDescriptionZoomOverlayCancelButton"] as String? ?: "Zoom overlay cancel button",
        acknowledgementScreenBadImageHint = source["acknowledgementScreenBadImageHint"] as String? ?: "The quality of this page seems poor.",
        cameraAutoSnapButtonTitle = source["cameraAutoSnapButtonTitle"] as String? ?: "Auto",
        cameraBadgedPreviewButtonTitle = source["cameraBadgedPreviewButtonTitle"] as String? ?: "Preview",
        cameraCancelAlertSubtitle = source["cameraCancelAlertSubtitle"] as String? ?: "The pages scanned so far will be lost.",
        cameraCancelAlertTitle = source["cameraCancelAlertTitle"] as String? ?: "Discard the scanned pages?",
        cameraCancelNoButtonTitle = source["cameraCancelNoButtonTitle"] as String? ?: "Keep scanning",
        cameraCancelYesButtonTitle = source["cameraCancelYesButtonTitle"] as String? ?: "Discard",
        cameraImportButtonTitle = source["cameraImportButtonTitle"] as String? ?: "Import",
        cameraLimitReachedAlertSubtitle = source["cameraLimitReachedAlertSubtitle"] as String? ?: "You cannot scan more pages for this document.",
        cameraLimitReachedAlertTitle = source["cameraLimitReachedAlertTitle"] as String? ?: "Maximum number of pages reached",
        cameraLimitReachedOkButtonTitle = source["cameraLimitReachedOkButtonTitle"] as String? ?: "OK",
        cameraManualSnapButtonTitle = source["cameraManualSnapButtonTitle"] as String? ?: "Manual",
        cameraPermissionCloseButton = source["cameraPermissionCloseButton"] as String? ?: "Close",
        cameraPermissionEnableCameraButton = source["cameraPermissionEnableCameraButton"] as String? ?: "Grant permission",
        cameraPermissionEnableCameraExplanation = source["cameraPermissionEnableCameraExplanation"] as String? ?: "Please allow the usage of the camera to start the scanning process.",
        cameraPermissionEnableCameraTitle = source["cameraPermissionEnableCameraTitle"] as String? ?: "Camera permission denied!",
        cameraPreviewButtonTitle = source["cameraPreviewButtonTitle"] as String? ?: "Preview",
        cameraTopBarCancelButtonTitle = source["cameraTopBarCancelButtonTitle"] as String? ?: "Cancel",
        cameraTopBarTitle = source["cameraTopBarTitle"] as String? ?: "Scan Document",
        cameraTopGuidance = source["cameraTopGuidance"] as String? ?: "Scan each page of your document.",
        cameraTorchOffButtonTitle = source["cameraTorchOffButtonTitle"] as String? ?: "Flash",
        cameraTorchOnButtonTitle = source["cameraTorchOnButtonTitle"] as String? ?: "Flash",
        cameraUserGuidanceBadAngles = source["cameraUserGuidanceBadAngles"] as String? ?: "Bad angle",
        cameraUserGuidanceBadAspectRatio = source["cameraUserGuidanceBadAspectRatio"] as String? ?: "Bad aspect ratio",
        cameraUserGuidanceCapturing = source["cameraUserGuidanceCapturing"] as String? ?: "Capturing...",
        cameraUserGuidanceNoDocumentFound = source["cameraUserGuidanceNoDocumentFound"] as String? ?: "No document found",
        cameraUserGuidanceOrientationMismatch = source["cameraUserGuidanceOrientationMismatch"] as String? ?: "Rotate the document",
        cameraUserGuidanceReadyToCapture = source["cameraUserGuidanceReadyToCapture"] as String? ?: "Don't move",
        cameraUserGuidanceReadyToCaptureManual = source["cameraUserGuidanceReadyToCaptureManual"] as String? ?: "Ready to capture",
        cameraUserGuidanceStart = source["cameraUserGuidanceStart"] as String? ?: "Position the document",
        cameraUserGuidanceTextHintOffCenter = source["cameraUserGuidanceTextHintOffCenter"] as String? ?: "Move the document into the center",
        cameraUserGuidanceTooDark = source["cameraUserGuidanceTooDark"] as String? ?: "Too dark",
        cameraUserGuidanceTooNoisy = source["cameraUserGuidanceTooNoisy"] as String? ?: "Background too noisy",
        cameraUserGuidanceTooSmall = source["cameraUserGuidanceTooSmall"] as String? ?: "Move closer",
        croppingDetectButtonTitle = source["croppingDetectButtonTitle"] as String? ?: "Detect",
        croppingResetButtonTitle = source["croppingResetButtonTitle"] as String? ?: "Reset",
        croppingRotateButtonTitle = source["croppingRotateButtonTitle"] as String? ?: "Rotate",
        croppingScreenTitle = source["croppingScreenTitle"] as String? ?: "Crop",
        croppingTopBarCancelButtonTitle = source["croppingTopBarCancelButtonTitle"] as String? ?: "Cancel",
        croppingTopBarConfirmButtonTitle = source["croppingTopBarConfirmButtonTitle"] as String? ?: "Done",
        introScreenDoneButton = source["introScreenDoneButton"] as String? ?: "Done",
        introScreenSubtitle = source["introScreenSubtitle"] as String? ?: "",
        introScreenText = source["introScreenText"] as String? ?: "Place the document on a dark, plain surface and hold the camera above it.",
        introScreenTitle = source["introScreenTitle"] as String? ?: "How to scan a document",
        reorderPageGuidance = source["reorderPageGuidance"] as String? ?: "Drag a page to move it.",
        reorderPageText = source["reorderPageText"] as String? ?: "%d",
        reorderPageTitle = source["reorderPageTitle"] as String? ?: "Reorder pages",
        reorderTopBarBackButtonTitle = source["reorderTopBarBackButtonTitle"] as String? ?: "Back",
        reorderTopBarConfirmButtonTitle = source["reorderTopBarConfirmButtonTitle"] as String? ?: "Done",
        reviewDeleteAllPagesAlertSubtitle = source["reviewDeleteAllPagesAlertSubtitle"] as String? ?: "All pages will be removed from the document.",
        reviewDeleteAllPagesAlertTitle = source["reviewDeleteAllPagesAlertTitle"] as String? ?: "Delete all pages?",
        reviewDeletePageAlertSubtitle = source["reviewDeletePageAlertSubtitle"] as String? ?: "The page will be removed from the document.",
        reviewDeletePageAlertTitle = source["reviewDeletePageAlertTitle"] as String? ?: "Delete this page?",
        reviewScreenAddButtonTitle = source["reviewScreenAddButtonTitle"] as String? ?: "Add",
        reviewScreenCropButtonTitle = source["reviewScreenCropButtonTitle"] as String? ?: "Crop",
        reviewScreenDeleteAllButtonTitle = source["reviewScreenDeleteAllButtonTitle"] as String? ?: "Delete all",
        reviewScreenDeleteButtonTitle = source["reviewScreenDeleteButtonTitle"] as String? ?: "Delete",
        reviewScreenPageCount = source["reviewScreenPageCount"] as String? ?: "Page %d of %d",
        reviewScreenReorderPagesButtonTitle = source["reviewScreenReorderPagesButtonTitle"] as String? ?: "Reorder pages",
        reviewScreenRetakeButtonTitle = source["reviewScreenRetakeButtonTitle"] as String? ?: "Retake",
        reviewScreenRotateButtonTitle = source["reviewScreenRotateButtonTitle"] as String? ?: "Rotate",
        reviewScreenSubmitButtonTitle = source["reviewScreenSubmitButtonTitle"] as String? ?: "Submit",
        reviewScreenTitle = source["reviewScreenTitle"] as String? ?: "Review (%d)",
        reviewTopBarBackButtonTitle = source["reviewTopBarBackButtonTitle"] as String? ?: "Back",
        zoomOverlayCancelButtonText = source["zoomOverlayCancelButtonText"] as String? ?: "Close",
    )

    // Unlike the other configurations, which test containsKey, the map constructor here uses a
    // nullable cast with an elvis default. An absent key and a key holding null both keep the
    // default. A value of any other type, such as a number under "cameraTopBarTitle", throws
    // ClassCastException. This JSON constructor inherits that behaviour as long as toMap turns a
    // JSON null into a Kotlin null; a JSONObject.NULL left in the map would fail the cast.
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every text under its property name, as the map constructor reads it. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // The first block holds the accessibility descriptions, one per button. Button
        // configurations point at them through "?accessibilityDescription…" values, as
        // CroppingBottomBar does for its detect, reset and rotate buttons. Their defaults are
        // readable sentences rather than "?name" references, so each description is usable even
        // when a caller sends no localization.
        put("accessibilityDescriptionCameraAutoSnapButton", accessibilityDescriptionCameraAutoSnapButton)
        put("accessibilityDescriptionCameraCancelNoButton", accessibilityDescriptionCameraCancelNoButton)
        put("accessibilityDescriptionCameraCancelYesButton", accessibilityDescriptionCameraCancelYesButton)
        put("accessibilityDescriptionCameraImportButton", accessibilityDescriptionCameraImportButton)
        put("accessibilityDescriptionCameraLimitReachedOkButton", accessibilityDescriptionCameraLimitReachedOkButton)
        put("accessibilityDescriptionCameraManualSnapButton", accessibilityDescriptionCameraManualSnapButton)
        put("accessibilityDescriptionCameraPermissionCloseButton", accessibilityDescriptionCameraPermissionCloseButton)
        put("accessibilityDescriptionCameraPermissionEnableCameraButton", accessibilityDescriptionCameraPermissionEnableCameraButton)
        put("accessibilityDescriptionCameraPreviewButton", accessibilityDescriptionCameraPreviewButton)
        put("accessibilityDescriptionCameraShutterButton", accessibilityDescriptionCameraShutterButton)
        put("accessibilityDescriptionCameraTopBarCancelButton", accessibilityDescriptionCameraTopBarCancelButton)
        put("accessibilityDescriptionCameraTopBarIntroButton", accessibilityDescriptionCameraTopBarIntroButton)
        // Torch off and torch on are separate keys, so the two torch states can carry different
        // descriptions even though the defaults differ only in their last word.
        put("accessibilityDescriptionCameraTorchOffButton", accessibilityDescriptionCameraTorchOffButton)
        put("accessibilityDescriptionCameraTorchOnButton", accessibilityDescriptionCameraTorchOnButton)
        // These five keys are the ones CroppingBottomBar and CroppingScreenConfiguration use by
        // default for their detect, reset, rotate, cancel and confirm buttons. Renaming one here
        // without changing those "?…" defaults leaves the cropping screen holding a reference that
        // mappedStrings no longer contains. The compiler does not catch this, because the
        // references are plain strings.
        put("accessibilityDescriptionCroppingDetectButton", accessibilityDescriptionCroppingDetectButton)
        put("accessibilityDescriptionCroppingResetButton", accessibilityDescriptionCroppingResetButton)
        put("accessibilityDescriptionCroppingRotateButton", accessibilityDescriptionCroppingRotateButton)
        put("accessibilityDescriptionCroppingTopBarCancelButton", accessibilityDescriptionCroppingTopBarCancelButton)
        put("accessibilityDescriptionCroppingTopBarConfirmButton", accessibilityDescriptionCroppingTopBarConfirmButton)
        // The intro, reorder, review and zoom overlay descriptions follow in alphabetical order,
        // as the fields do. The order of the puts has no effect on parsing: the map constructor
        // reads by key, and JSONObject keeps no promised key order.
        put("accessibilityDescriptionIntroScreenDoneButton", accessibilityDescriptionIntroScreenDoneButton)
        // Each top bar button usually needs one key from this block and one title from further
        // down. The cropping top bar buttons show this: each ButtonConfiguration gets both a text
        // and an accessibilityDescription reference.
        put("accessibilityDescriptionReorderTopBarBackButton", accessibilityDescriptionReorderTopBarBackButton)
        put("accessibilityDescriptionReorderTopBarConfirmButton", accessibilityDescriptionReorderTopBarConfirmButton)
        put("accessibilityDescriptionReviewAddButton", accessibilityDescriptionReviewAddButton)
        put("accessibilityDescriptionReviewCropButton", accessibilityDescriptionReviewCropButton)
        put("accessibilityDescriptionReviewDeleteAllButton", accessibilityDescriptionReviewDeleteAllButton)
        put("accessibilityDescriptionReviewDeleteButton", accessibilityDescriptionReviewDeleteButton)
        put("accessibilityDescriptionReviewNextPageButton", accessibilityDescriptionReviewNextPageButton)
        put("accessibilityDescriptionReviewPreviousPageButton", accessibilityDescriptionReviewPreviousPageButton)
        put("accessibilityDescriptionReviewReorderPagesButton", accessibilityDescriptionReviewReorderPagesButton)
        put("accessibilityDescriptionReviewRetakeButton", accessibilityDescriptionReviewRetakeButton)
        put("accessibilityDescriptionReviewRotateButton", accessibilityDescriptionReviewRotateButton)
        put("accessibilityDescriptionReviewSubmitButton", accessibilityDescriptionReviewSubmitButton)
        put("accessibilityDescriptionReviewTopBarBackButton", accessibilityDescriptionReviewTopBarBackButton)
        put("accessibilityDescriptionReviewTopBarMoreButton", accessibilityDescriptionReviewTopBarMoreButton)
        put("accessibilityDescriptionReviewZoomButton", accessibilityDescriptionReviewZoomButton)
        // The zoom overlay description pairs with zoomOverlayCancelButtonText, whose name ends in
        // Text rather than Title. A "?name" reference must copy that spelling exactly.
        put("accessibilityDescriptionZoomOverlayCancelButton", accessibilityDescriptionZoomOverlayCancelButton)
        put("acknowledgementScreenBadImageHint", acknowledgementScreenBadImageHint)
        // Camera screen texts start here: button titles, the cancel and limit-reached alerts, the
        // permission prompt and the top bar. Each alert comes as a title and subtitle pair plus
        // titles for its buttons.
        put("cameraAutoSnapButtonTitle", cameraAutoSnapButtonTitle)
        // The badged preview title and the plain preview title share the default "Preview", just
        // as the two torch titles share "Flash". Equal defaults do not merge the keys; each one is
        // read, written and looked up on its own.
        put("cameraBadgedPreviewButtonTitle", cameraBadgedPreviewButtonTitle)
        put("cameraCancelAlertSubtitle", cameraCancelAlertSubtitle)
        put("cameraCancelAlertTitle", cameraCancelAlertTitle)
        put("cameraCancelNoButtonTitle", cameraCancelNoButtonTitle)
        put("cameraCancelYesButtonTitle", cameraCancelYesButtonTitle)
        put("cameraImportButtonTitle", cameraImportButtonTitle)
        put("cameraLimitReachedAlertSubtitle", cameraLimitReachedAlertSubtitle)
        put("cameraLimitReachedAlertTitle", cameraLimitReachedAlertTitle)
        // The OK title pairs with accessibilityDescriptionCameraLimitReachedOkButton in the first
        // block, and the alert's own title and subtitle are the two keys written just before it.
        put("cameraLimitReachedOkButtonTitle", cameraLimitReachedOkButtonTitle)
        put("cameraManualSnapButtonTitle", cameraManualSnapButtonTitle)
        // The two permission button keys are titles even though, unlike most title keys, their
        // names carry no Title suffix. A "?name" reference must use the name exactly as written
        // here.
        put("cameraPermissionCloseButton", cameraPermissionCloseButton)
        put("cameraPermissionEnableCameraButton", cameraPermissionEnableCameraButton)
        put("cameraPermissionEnableCameraExplanation", cameraPermissionEnableCameraExplanation)
        put("cameraPermissionEnableCameraTitle", cameraPermissionEnableCameraTitle)
        put("cameraPreviewButtonTitle", cameraPreviewButtonTitle)
        put("cameraTopBarCancelButtonTitle", cameraTopBarCancelButtonTitle)
        put("cameraTopBarTitle", cameraTopBarTitle)
        put("cameraTopGuidance", cameraTopGuidance)
        put("cameraTorchOffButtonTitle", cameraTorchOffButtonTitle)
        put("cameraTorchOnButtonTitle", cameraTorchOnButtonTitle)
        // The user guidance block is what DocumentScannerGuidanceStates points at. Each of its
        // fields defaults to "?cameraUserGuidance…" with the matching suffix, except that its
        // captureManual field refers to cameraUserGuidanceReadyToCaptureManual. Renaming any of
        // these properties breaks those references without a compile error.
        put("cameraUserGuidanceBadAngles", cameraUserGuidanceBadAngles)
        put("cameraUserGuidanceBadAspectRatio", cameraUserGuidanceBadAspectRatio)
        put("cameraUserGuidanceCapturing", cameraUserGuidanceCapturing)
        put("cameraUserGuidanceNoDocumentFound", cameraUserGuidanceNoDocumentFound)
        put("cameraUserGuidanceOrientationMismatch", cameraUserGuidanceOrientationMismatch)
        put("cameraUserGuidanceReadyToCapture", cameraUserGuidanceReadyToCapture)
        put("cameraUserGuidanceReadyToCaptureManual", cameraUserGuidanceReadyToCaptureManual)
        put("cameraUserGuidanceStart", cameraUserGuidanceStart)
        put("cameraUserGuidanceTextHintOffCenter", cameraUserGuidanceTextHintOffCenter)
        put("cameraUserGuidanceTooDark", cameraUserGuidanceTooDark)
        put("cameraUserGuidanceTooNoisy", cameraUserGuidanceTooNoisy)
        put("cameraUserGuidanceTooSmall", cameraUserGuidanceTooSmall)
        // croppingScreenTitle, the top bar cancel and confirm titles, and the three bottom bar
        // titles are the "?name" defaults of CroppingScreenConfiguration and CroppingBottomBar.
        // The stand-alone cropping screen therefore takes its words from the localization field of
        // CroppingConfiguration.
        put("croppingDetectButtonTitle", croppingDetectButtonTitle)
        put("croppingResetButtonTitle", croppingResetButtonTitle)
        put("croppingRotateButtonTitle", croppingRotateButtonTitle)
        put("croppingScreenTitle", croppingScreenTitle)
        put("croppingTopBarCancelButtonTitle", croppingTopBarCancelButtonTitle)
        put("croppingTopBarConfirmButtonTitle", croppingTopBarConfirmButtonTitle)
        // introScreenDoneButton is a button title although it lacks the Title suffix, like the
        // camera permission keys.
        put("introScreenDoneButton", introScreenDoneButton)
        put("introScreenSubtitle", introScreenSubtitle)
        put("introScreenText", introScreenText)
        put("introScreenTitle", introScreenTitle)
        put("reorderPageGuidance", reorderPageGuidance)
        // The reorder text defaults to a lone %d, so by default a page shows just a number. If it
        // is filled by String.format with one integer, a replacement with two %d throws
        // MissingFormatArgumentException, and one with no placeholder simply drops the number.
        put("reorderPageText", reorderPageText)
        put("reorderPageTitle", reorderPageTitle)
        put("reorderTopBarBackButtonTitle", reorderTopBarBackButtonTitle)
        put("reorderTopBarConfirmButtonTitle", reorderTopBarConfirmButtonTitle)
        // The review alerts come as title and subtitle pairs, one pair for deleting a single page
        // and one for deleting all pages.
        put("reviewDeleteAllPagesAlertSubtitle", reviewDeleteAllPagesAlertSubtitle)
        put("reviewDeleteAllPagesAlertTitle", reviewDeleteAllPagesAlertTitle)
        put("reviewDeletePageAlertSubtitle", reviewDeletePageAlertSubtitle)
        put("reviewDeletePageAlertTitle", reviewDeletePageAlertTitle)
        // The review button titles from Add to Submit each pair with an
        // accessibilityDescriptionReview… key for the same action in the first block.
        put("reviewScreenAddButtonTitle", reviewScreenAddButtonTitle)
        put("reviewScreenCropButtonTitle", reviewScreenCropButtonTitle)
        put("reviewScreenDeleteAllButtonTitle", reviewScreenDeleteAllButtonTitle)
        put("reviewScreenDeleteButtonTitle", reviewScreenDeleteButtonTitle)
        // The page counter has two %d placeholders filled positionally, so "Page %d of %d" with 2
        // and 5 reads "Page 2 of 5". A translation that needs the total first can use %2$d and
        // %1$d instead of asking for the arguments to be swapped.
        put("reviewScreenPageCount", reviewScreenPageCount)
        put("reviewScreenReorderPagesButtonTitle", reviewScreenReorderPagesButtonTitle)
        put("reviewScreenRetakeButtonTitle", reviewScreenRetakeButtonTitle)
        put("reviewScreenRotateButtonTitle", reviewScreenRotateButtonTitle)
        put("reviewScreenSubmitButtonTitle", reviewScreenSubmitButtonTitle)
        // The review title holds one %d, so "Review (%d)" with 3 gives "Review (3)". A replacement
        // without a placeholder shows no number, because String.format ignores surplus arguments.
        put("reviewScreenTitle", reviewScreenTitle)
        // The review and reorder back titles both default to "Back" but stay separate keys, so the
        // two screens can be worded differently.
        put("reviewTopBarBackButtonTitle", reviewTopBarBackButtonTitle)
        // Each new property needs its own put here and its own line in the map constructor.
        // Otherwise toJson leaves it out and a parsed copy falls back to the default, while
        // mappedStrings, which works by reflection, already includes it.
        put("zoomOverlayCancelButtonText", zoomOverlayCancelButtonText)
    }

    /** Strings are immutable, so a field-by-field copy is a deep one. */
    fun clone(): DocumentScannerTextLocalization = copy()

    // default() builds a new instance with all the English defaults on every call, just like the
    // no-argument constructor. @JvmStatic lets Java write
    // DocumentScannerTextLocalization.default().
    companion object {
        @JvmStatic
        fun default() = DocumentScannerTextLocalization()
    }
}

/**
 * Every text of the localization keyed by its property name, which is what a "?name" text of the
 * configuration is looked up by ([io.gallero.sdk.ui_v2.common.theme.Localization]).
 */
fun DocumentScannerTextLocalization.mappedStrings(): Map<String, String> =
    DocumentScannerTextLocalization::class.java.declaredFields.filter { it.type == String::class.java }.associate { field ->
        field.isAccessible = true
        // Reflection reads the backing fields, which Kotlin makes private; that is why
        // isAccessible is set first. The type filter keeps String fields only, and the properties
        // are all non-null Strings, so this cast holds for them. Keys are field names at run time.
        // They equal the property names only while no build step renames the fields; if one did,
        // "?name" lookups through this map would stop matching.
        field.name to field.get(this) as String
    }
