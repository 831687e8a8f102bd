/*
 * Signals invalid encryption arguments as an IllegalStateException carrying the given message.
 */
package io.gallero.sdk.exceptions.crypto

class EncryptionArgumentsException(override val message: String): IllegalStateException() {
}
