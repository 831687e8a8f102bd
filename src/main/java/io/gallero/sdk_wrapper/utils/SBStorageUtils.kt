package io.gallero.sdk_wrapper.utils

import java.io.File

/**
 * Where the wrapper keeps its files. initialize sets both base directories (a custom storage base
 * directory or the app's files directory); the wrapper's working folders live under
 * [baseWrapperDirectory] and are made on first use.
 */
object SBStorageUtils {

    /** The SDK's own storage root, as chosen on initialize. */
    lateinit var baseNativeStorageDirectory: File

    /** Root of the wrapper's own files (temporary copies, images extracted from PDFs). */
    lateinit var baseWrapperDirectory: File

    /** Temporary copies, e.g. of content URIs the SDK can only read as files. */
    val tmpFilesDirectory: File
        get() = File(baseWrapperDirectory, "tmp").also { it.mkdirs() }

    /** Pages rendered out of PDFs, one sub-folder per PDF. */
    val imagesFromPdfDirectory: File
        get() = File(baseWrapperDirectory, "images_from_pdf").also { it.mkdirs() }

    /**
     * Deletes everything the wrapper stored under [baseWrapperDirectory]; the folders are made
     * again when next used. Nothing happens before initialize has set the directory.
     */
    fun cleanupWrapperStorage() {
        if (!this::baseWrapperDirectory.isInitialized) return
        baseWrapperDirectory.listFiles()?.forEach { it.deleteRecursively() }
    }
}
