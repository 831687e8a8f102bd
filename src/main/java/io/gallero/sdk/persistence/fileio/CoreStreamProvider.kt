package io.gallero.sdk.persistence.fileio

import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Opens the streams through which the image core reads and writes files. Set as the storage
 * crypting provider of [io.gallero.sdk.image.ImageRef] (or given in the load/save options), it makes
 * images be read decrypted from and written encrypted to the SDK's storage.
 */
interface CoreStreamProvider {
    /** A stream of the plain content of [sourceFile]. */
    fun openFileInputStream(sourceFile: File): InputStream

    /** A stream whose written content ends up in [destinationFile] (encrypted where the provider encrypts). */
    fun openFileOutputStream(destinationFile: File): OutputStream
}
