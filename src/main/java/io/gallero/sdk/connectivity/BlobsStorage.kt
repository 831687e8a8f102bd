package io.gallero.sdk.connectivity

import android.net.Uri

/**
 * Where the OCR language files are copied from: the assets folder "tessdata" unless the SDK is
 * configured with another path.
 */
class BlobsStorage(private val blobsPath: Uri = Uri.parse(DEFAULT_OCR_BLOBS_PATH)) {

    fun ocrBlobsPath(): Uri = blobsPath

    companion object {
        const val DEFAULT_OCR_BLOBS_PATH = "tessdata"
    }
}
