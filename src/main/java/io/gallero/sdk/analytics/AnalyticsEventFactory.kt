package io.gallero.sdk.analytics

/**
 * The events the screens register. Each read gives a new event, so values set on one never leak
 * into the next.
 */
object AnalyticsEventFactory {

    /** The user chose to retake a page; values: the page's document quality. */
    val retakeImage: AnalyticsEvent
        get() = AnalyticsEvent("retake_image")

    /** The user kept a page; values: the page's document quality. */
    val proceedWithImage: AnalyticsEvent
        get() = AnalyticsEvent("proceed_with_image")

    /** Quality of a page imported from the gallery; values: the document quality. */
    val importedImageQualityResult: AnalyticsEvent
        get() = AnalyticsEvent("imported_image_quality_result")

    /** Quality of a page snapped with the camera; values: the document quality. */
    val scannedImageQualityResult: AnalyticsEvent
        get() = AnalyticsEvent("scanned_image_quality_result")
}
