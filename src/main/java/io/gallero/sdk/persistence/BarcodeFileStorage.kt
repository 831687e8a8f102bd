package io.gallero.sdk.persistence

import android.app.Application
import io.gallero.sdk.util.FileUtils
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File

/**
 * Barcode File Storage class that provides an access to the `barcode_images` folder used to save barcode images.
 */
class BarcodeFileStorage(
        val application: Application,
        val sdkFilesDirPath: String?
) {

    /** Used to remove all barcode images saved in the `barcode_images` folder. */
    fun cleanupBarcodeImagesDirectory() {
        try {
            // Any exception while listing or deleting is logged, not thrown, so cleanup never
            // fails the caller. Only direct entries are removed, because File.delete() returns
            // false for a non-empty subdirectory and leaves it.
            barcodeImagesDirectory.listFiles().forEach { file ->
                file.delete()
            }
        } catch (e: Exception) {
            LoggerProvider.logger.logException(e)
        }
    }

    /**
     * Directory `barcode_images` under the custom SDK files path if that directory can be ensured,
     * otherwise under the app's `gallero-sdk` directory.
     */
    val barcodeImagesDirectory: File
        get() {
            // A null custom path is checked as an empty string. If that directory can't be
            // ensured, images fall back to the app's gallero-sdk directory.
            return if (FileUtils.ensureDirExists(sdkFilesDirPath ?: "")) {
                FileUtils.getFilesDirOrShowError(sdkFilesDirPath, "barcode_images")
            } else {
                FileUtils.getFilesDirOrShowError(
                        FileUtils.getAppFilesDirOrShowError(application, "gallero-sdk").path,
                        "barcode_images")
            }
        }

}
