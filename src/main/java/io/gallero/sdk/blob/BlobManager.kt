/*
 * Copies bundled asset blobs into local storage and reports whether local copies are present.
 * fetch works on single Blob pairs built by BlobFactory and is guarded by isBlobAvailable, so
 * forceFetch and allBlobsAvailable both come down to per-blob size comparisons. BlobStoreStrategy
 * decides every local path, including the OCR data directory that is scanned for installed
 * languages and the locations the deprecated getters return.
 */
package io.gallero.sdk.blob

import android.content.res.AssetManager
import android.net.Uri
import io.gallero.sdk.util.copyToFileAndClose
import io.gallero.sdk.entity.Blob
import io.gallero.sdk.entity.Language
import io.gallero.sdk.exceptions.files.blobManager.BlobsDirectoryException
import io.gallero.sdk.persistence.BlobStoreStrategy
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import java.util.EnumSet

class BlobManager(
    private val blobStoreStrategy: BlobStoreStrategy,
    private val assetManager: AssetManager,
    private val blobFactory: BlobFactory
) {

    private val log = LoggerProvider.getLogger()

    /**
     * The asset is opened first, so a missing asset throws IOException even when no local copy
     * exists. A blob counts as available when the local file exists and its length equals the
     * asset stream's available() count; a file of equal size with different content still passes.
     */
    @Throws(IOException::class)
    fun isBlobAvailable(blob: Blob): Boolean {
        val internalFile = File(blob.localPath)
        val asset = assetManager.open(blob.remotePath)
        try {
            if (!internalFile.exists()) {
                return false
            }
            return asset.available().toLong() == internalFile.length()
        } finally {
            // Closes the asset stream on both return paths.
            asset.close()
        }
    }

    @Throws(IOException::class)
    fun fetch(blob: Blob) {
        // Blobs that are already available are left untouched, so repeated calls copy nothing.
        if (!isBlobAvailable(blob)) {
            // The parent directory is created before copying; if it is missing and cannot be
            // created, a BlobsDirectoryException is thrown.
            File(blob.localPath).parentFile.let { parentFile ->
                if (parentFile.exists() || parentFile.mkdirs()) {
                    // Only the path component of the remote string is opened; if Uri parsing
                    // yields no path, nothing is copied and no error is raised.
                    Uri.parse(blob.remotePath).path?.let {
                        assetManager.open(it).copyToFileAndClose(File(blob.localPath))
                    }
                } else {
                    throw BlobsDirectoryException("Can't create destination directory")
                }
            }
        }
    }

    @Throws(IOException::class)
    fun allBlobsAvailable(blobs: Collection<Blob>): Boolean {
        // Stops at the first unavailable blob; an empty collection gives true, and any IOException
        // from opening an asset propagates.
        return blobs.all { isBlobAvailable(it) }
    }

    @Throws(IOException::class)
    fun forceFetch(blobType: BlobType) {
        // Each blob still goes through fetch, so blobs whose local size already matches are
        // skipped rather than copied again.
        val blobs = blobFactory.getBlobsForType(blobType)
        blobs.forEach(this::fetch)
    }

    val allLanguagesWithAvailableOcrBlobs: Set<Language> get() {
        val result = EnumSet.noneOf(Language::class.java)
        // Only plain files are considered, and a missing directory gives a null listing and an
        // empty set. For example, a file named deu.traineddata yields the tag deu, which is added
        // only if languageByTessTag recognises it; other names are ignored, and EnumSet drops
        // duplicates.
        blobStoreStrategy.ocrDataDirectory.listFiles()?.forEach { file ->
            if (!file.isDirectory) {
                val name = file.nameWithoutExtension
                Language.languageByTessTag(name)?.let {
                    result.add(it)
                }
            }
        }
        return result
    }

    /**
     * Creates the directory on first access; throws BlobsDirectoryException if it is absent and
     * cannot be created.
     */
    val ocrBlobsDirectory: File
        get() = blobStoreStrategy.ocrDataDirectory.also { directory ->
            if (!directory.exists() && !directory.mkdirs()) {
                throw BlobsDirectoryException("Can't get OCR blobs directory")
            }
        }

    /**
     * This getter and the deprecated getters after it only resolve a local path through
     * getLocalFileFor; they neither check that the file exists nor fetch it.
     */
    @Deprecated(
        message = "dc_forms_models files are outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val dcModelsFolderFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.DC_FORM_MODELS)

    @Deprecated(
        message = "check_digit_model files are outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val checkDigitPredictionModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.CHECK_DIGIT_RECOGNITION_MODEL)

    @Deprecated(
        message = "idCardScannerModelsFolderFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val idCardScannerModelsFolderFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.IDCARD_SCANNER_MODELS)

    @Deprecated(
        message = "barcodeBinarizationModel is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val barcodeBinarizationModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.BARCODE_BINARIZATION_MODEL)

    @Deprecated(
        message = "barcodeScanningModel is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val barcodeScanningModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.BARCODE_SCANNING_MODEL)

    @Deprecated(
        message = "imageProcessorModelsFolderFile is outdated and removed" +
                    " from the library assets.",
        level = DeprecationLevel.WARNING)
    val imageProcessorModelsFolderFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.IMAGE_PROCESSOR_MODELS)

    @Deprecated(
        message = "mrzTrainedData is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val mrzTrainedDataFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.MRZ_TRAINEDDATA)

    @Deprecated(
        message = "cascadeFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val mrzCascadeFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.MRZ_CASCADE)

    @Deprecated(
        message = "textPatternScannerModelsFolderFile is outdated and removed" +
                " from the library assets.",
        level = DeprecationLevel.WARNING)
    val textPatternScannerModelsFolderFile: File
        get() =
            blobStoreStrategy.getLocalFileFor(BlobType.TEXT_PATTERN_SCANNER_MODELS)

    @Deprecated(
        message = "filterPredictionModelFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val filterPredictionModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.FILTER_PREDICTION_MODEL)

    @Deprecated(
        message = "blurEstimatorModel file is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val blurEstimatorModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.BLUR_ESTIMATOR_MODEL)

    @Deprecated(
        message = "documentDetectorModelFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val documentDetectorModelFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.DOC_DETECTOR_MODEL)

    @Deprecated(
        message = "banksDataFile is outdated and removed from the library assets.",
        level = DeprecationLevel.WARNING)
    val banksDataFile: File
        get() = blobStoreStrategy.getLocalFileFor(BlobType.BANKS_DATA)

}
