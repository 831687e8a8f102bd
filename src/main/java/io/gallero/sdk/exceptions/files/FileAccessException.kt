/*
 * Signals file access failures as an IOException carrying the given message.
 */
package io.gallero.sdk.exceptions.files

import java.io.IOException

class FileAccessException(override val message: String): IOException() {
}
