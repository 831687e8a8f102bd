/*
 * Signals camera parameter errors as a checked Exception carrying the given message.
 */
package io.gallero.sdk.exceptions.camera

class CameraParametersException(override val message: String): Exception() {
}
