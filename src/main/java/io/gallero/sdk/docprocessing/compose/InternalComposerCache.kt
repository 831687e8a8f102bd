/*
 * Keeps composer scratch files in a "composer" folder under the app cache directory; clear deletes
 * that folder and everything in it.
 */
package io.gallero.sdk.docprocessing.compose

import android.content.Context
import java.io.File

class InternalComposerCache(private val context: Context) : ComposerCache {
    override fun clear() {
        cacheDir.deleteRecursively()
    }

    override val cacheDir: File
        get() =
            context.cacheDir.resolve("composer")

    companion object
}
