/*
 * Signals blob directory failures as an IOException carrying the given message.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

class BlobsDirectoryException(override val message: String): IOException() {
}
