package io.gallero.sdk.barcode

/**
 * Base of the configurations of a single 1D symbology (such as [BarcodeFormatCode93Configuration]):
 * the filters and confirmation settings every linear code shares.
 */
abstract class BarcodeFormatOneDConfigurationBase : BarcodeFormatConfigurationBase() {

    /**
     * A regular expression the whole text must match; empty accepts every text.
     */
    abstract var regexFilter: String

    /**
     * The smallest size a code may have, as its longest side over the image's longest side (0 to 1).
     */
    abstract var minimumSizeScore: Double

    /**
     * Whether a quiet zone is assumed beyond the image's edges, for codes that touch them.
     */
    abstract var addAdditionalQuietZone: Boolean

    /**
     * The smallest quiet zone, in module widths, on either side of the code.
     */
    abstract var minimum1DQuietZoneSize: Int

    /**
     * How many consecutive video frames must read the same text before it is reported.
     */
    abstract var minimumNumberOfRequiredFramesWithEqualRecognitionResult: Int

    /**
     * How many agreeing scan lines a read needs.
     */
    abstract var oneDConfirmationMode: OneDConfirmationMode

    /**
     * A copy of the same concrete type.
     */
    abstract fun clone_3(): BarcodeFormatOneDConfigurationBase
}
