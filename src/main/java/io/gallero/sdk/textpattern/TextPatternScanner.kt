package io.gallero.sdk.textpattern

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads the text in an image and checks it against a configured pattern.
 */
interface TextPatternScanner {
    /**
     * Scans one image with the current configuration.
     */
    fun run(image: ImageRef): Result<TextPatternScannerResult>

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: TextPatternScannerConfiguration): Result<Unit>

    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): TextPatternScannerConfiguration
}
