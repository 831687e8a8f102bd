package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads checks: the MICR line's fields and, as configured, the check's outline and crop.
 */
interface CheckScanner {
    /**
     * Scans one image with the current configuration.
     */
    fun run(image: ImageRef): Result<CheckScanningResult>

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: CheckScannerConfiguration): Result<Unit>

    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): CheckScannerConfiguration
}
