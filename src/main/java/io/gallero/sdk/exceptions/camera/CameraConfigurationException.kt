/*
 * Signals camera configuration errors as an IllegalArgumentException carrying the given message.
 */
package io.gallero.sdk.exceptions.camera

class CameraConfigurationException(override val message: String): IllegalArgumentException() {
}
