/*
 * Open IOException base for blob errors, carrying the given message.
 */
package io.gallero.sdk.exceptions.files.blobManager

import java.io.IOException

open class BlobsException(override val message: String) : IOException() {
}
