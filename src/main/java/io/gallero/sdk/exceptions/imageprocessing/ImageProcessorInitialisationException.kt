/*
 * Signals image processor setup failures as an UnsupportedOperationException with message.
 */
package io.gallero.sdk.exceptions.imageprocessing

class ImageProcessorInitialisationException(override val message: String): UnsupportedOperationException() {
}
