package io.gallero.sdk.docprocessing.compose

import java.io.File

/**
 * A scratch directory for the files composers write while building a document.
 */
interface ComposerCache {
    val cacheDir: File

    /** Deletes everything in the cache directory. */
    fun clear()
}
