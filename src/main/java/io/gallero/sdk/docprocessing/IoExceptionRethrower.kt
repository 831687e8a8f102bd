/*
 * File-error callback that never picks an OnErrorAction; it always rethrows the given IOException.
 */
package io.gallero.sdk.docprocessing

import java.io.File
import java.io.IOException

object IoExceptionRethrower : (File, IOException) -> OnErrorAction {
    override fun invoke(file: File, ioException: IOException): OnErrorAction {
        throw ioException
    }
}
