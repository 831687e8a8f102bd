package io.gallero.sdk.blob

/**
 * The data files the SDK can copy from the app's assets to its binaries directory: the asset name
 * ([filename]), whether it is a folder of files, and whether it belongs to text recognition (kept
 * in the tessdata directory the OCR engine reads).
 */
enum class BlobType(val filename: String, val isFolder: Boolean) {
    /** The OCR language files; they go straight into the tessdata directory. */
    OCR_BLOBS("", true),

    /** The font the OCR engine embeds in searchable PDFs. */
    PDF_FONT("pdf.ttf", false),
    DC_FORM_MODELS("dc_forms_models", true),
    CHECK_DIGIT_RECOGNITION_MODEL("check_digit_model", false),
    IDCARD_SCANNER_MODELS("idcard_scanner_models", true),
    BARCODE_BINARIZATION_MODEL("barcode_binarization_model", false),
    BARCODE_SCANNING_MODEL("barcode_scanning_model", false),
    IMAGE_PROCESSOR_MODELS("image_processor_models", true),
    MRZ_TRAINEDDATA("mrz.traineddata", false),
    MRZ_CASCADE("mrz_cascade.xml", false),
    TEXT_PATTERN_SCANNER_MODELS("text_pattern_scanner_models", true),
    FILTER_PREDICTION_MODEL("filter_prediction_model", false),
    BLUR_ESTIMATOR_MODEL("blur_estimator_model", false),
    DOC_DETECTOR_MODEL("doc_detector_model", false),
    BANKS_DATA("banks_data", false);

    /** True for the files the OCR engine reads from its tessdata directory. */
    fun isOcrBlob(): Boolean = this == OCR_BLOBS || this == PDF_FONT
}
