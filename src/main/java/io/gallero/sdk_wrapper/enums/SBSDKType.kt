package io.gallero.sdk_wrapper.enums

/**
 * Which SDK the wrapper was initialized for; logged on initialization.
 */
enum class SBSDKType {
    /** The document SDK (documents, OCR, PDF/TIFF, recognizers and barcodes). */
    DS
}
