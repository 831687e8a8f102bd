package io.gallero.sdk.entity

/**
 * A data file the SDK needs at run time (an OCR language file, a font): where it is kept on disk
 * ([localPath]) and where it is copied from ([remotePath], a path in the app's assets).
 */
data class Blob(
    val localPath: String,
    val remotePath: String,
)
