package io.gallero.sdk.mrz

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads the machine readable zone (MRZ) of passports, ID cards and visas.
 */
interface MrzScanner {
    /**
     * Scans one image with the current configuration.
     */
    fun run(image: ImageRef): Result<MrzScannerResult>

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: MrzScannerConfiguration): Result<Unit>

    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): MrzScannerConfiguration
}
