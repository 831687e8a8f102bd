/*
 * Signals unsupported camera transformations as an UnsupportedOperationException with the given
 * message.
 */
package io.gallero.sdk.exceptions.camera

class CameraTransformationException(override val message: String): UnsupportedOperationException() {
}
