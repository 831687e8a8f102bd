package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Finds and decodes the barcodes in images, as its [BarcodeScannerConfiguration] says.
 */
interface BarcodeScanner {

    /**
     * Scans one image (a still or a camera frame).
     */
    fun run(image: ImageRef): Result<BarcodeScannerResult>

    /**
     * Replaces the configuration used by the next scans; on failure the previous one stays.
     */
    fun setConfiguration(configuration: BarcodeScannerConfiguration): Result<Unit>

    /**
     * A copy of the configuration in use.
     */
    fun copyCurrentConfiguration(): BarcodeScannerConfiguration

    /**
     * Forgets the codes seen in earlier frames, so the next frame starts their identities afresh.
     */
    fun clearFrameAccumulationCache()
}
