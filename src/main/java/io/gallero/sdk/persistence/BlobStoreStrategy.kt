package io.gallero.sdk.persistence

import android.app.Application
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.util.FileUtils
import java.io.File

class BlobStoreStrategy(
    private val application: Application,
    private val customSdkPath: String?
) {

    /**
     * Gets where a blob locates in the file system.
     */
    fun getLocalFileFor(blobType: BlobType): File {
        // OCR blobs live under binaries/tessdata; every other blob sits directly under binaries.
        return if (blobType.isOcrBlob()) {
            ocrDataDirectory.resolve(blobType.filename)
        } else {
            binariesDirectory.resolve(blobType.filename)
        }
    }

    /**
     * A null or empty custom path means the app's gallero-sdk directory. Any other value is used
     * as the base path.
     */
    val binariesDirectory: File
        get() = if (customSdkPath.isNullOrEmpty()) {
            FileUtils.getFilesDirOrShowError(FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").path, BINARIES_DIR_NAME)
        } else {
            FileUtils.getFilesDirOrShowError(customSdkPath, BINARIES_DIR_NAME)
        }

    val ocrDataDirectory: File
        get() = binariesDirectory.resolve("tessdata")

    companion object {

        @Deprecated("")
        const val BINARIES_DIR_NAME = "binaries"
    }
}
