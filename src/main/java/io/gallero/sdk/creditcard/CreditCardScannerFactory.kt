/*
 * Delegates credit card scanner creation to the native-backed scanner's create method.
 */
package io.gallero.sdk.creditcard

import io.gallero.common.Result

/**
 * Creates the native-backed [GalleroSdkCreditCardScanner].
 */
class CreditCardScannerFactory : ICreditCardScannerFactory {
    /**
     * Returns that Result unchanged, typed as the CreditCardScanner interface.
     */
    override fun create(configuration: CreditCardScannerConfiguration): Result<CreditCardScanner> =
        GalleroSdkCreditCardScanner.create(configuration)
}
