/*
 * Signals encryption setup failures as an unchecked RuntimeException carrying the given message.
 */
package io.gallero.sdk.exceptions.crypto

class EncryptionInitException(override val message: String): RuntimeException() {
}
