package io.gallero.sdk.entity

/**
 * Where a [Document] stands with text recognition.
 */
enum class OcrStatus {
    /** No recognition was asked for. */
    NOT_SCHEDULED,

    /** Recognition was asked for and has not finished yet. */
    PENDING,

    /** Recognition finished; the text is in the document. */
    DONE,
}
