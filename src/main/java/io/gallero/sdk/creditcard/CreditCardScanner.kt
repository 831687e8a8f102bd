package io.gallero.sdk.creditcard

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Reads credit cards: the card number, expiry date and cardholder name.
 */
interface CreditCardScanner {
    /**
     * Scans one image with the current configuration.
     */
    fun run(image: ImageRef): Result<CreditCardScanningResult>

    /**
     * Replaces the configuration; on failure the previous one stays in force.
     */
    fun setConfiguration(configuration: CreditCardScannerConfiguration): Result<Unit>

    /**
     * Returns a copy of the configuration in force.
     */
    fun copyCurrentConfiguration(): CreditCardScannerConfiguration
}
