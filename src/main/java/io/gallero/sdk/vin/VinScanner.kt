package io.gallero.sdk.vin

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads vehicle identification numbers (VIN), as text and from barcodes.
 */
interface VinScanner {
    /**
     * Scans one image with the current configuration.
     */
    fun run(image: ImageRef): Result<VinScannerResult>

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: VinScannerConfiguration): Result<Unit>

    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): VinScannerConfiguration
}
