package io.gallero.sdk.creditcard

import io.gallero.common.Result

/**
 * Creates [CreditCardScanner]s; provided by the SDK's dependency graph.
 */
interface ICreditCardScannerFactory {
    fun create(configuration: CreditCardScannerConfiguration): Result<CreditCardScanner>
}
