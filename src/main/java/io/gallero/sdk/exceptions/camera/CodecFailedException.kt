package io.gallero.sdk.exceptions.camera

/**
 * Thrown when decoding or encoding camera or image bytes fails; [failureType] says which. Checked
 * for Java callers, as an Exception.
 */
class CodecFailedException(
    override val message: String,
    /** Whether decoding or encoding failed; a source unfit for encoding counts as an encode failure. */
    val failureType: FailureType = FailureType.ENCODE_FAILED
) : Exception() {

    /** The step that failed. */
    enum class FailureType {
        DECODE_FAILED,
        ENCODE_FAILED
    }
}
