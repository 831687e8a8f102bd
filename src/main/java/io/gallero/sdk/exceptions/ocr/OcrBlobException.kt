package io.gallero.sdk.exceptions.ocr

import io.gallero.sdk.exceptions.files.blobManager.BlobsException

/**
 * Thrown when no OCR language blobs are available. A [BlobsException], so an IOException: the
 * OCR composer catches it and falls back to a PDF without a text layer.
 */
class OcrBlobException(message: String) : BlobsException(message)
