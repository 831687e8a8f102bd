/*
 * Enumerates the single-scan flow states as a sealed hierarchy; states tied to a scanned barcode
 * carry its BarcodeItem, result presentation also carries the formatted data, and Error wraps the
 * failure.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

/**
 * Represents the current step of the single scanning flow.
 */
internal sealed class SingleScanningStep {
    data object Scanning : SingleScanningStep()

    class LoadingData(val item: BarcodeItem) : SingleScanningStep()

    class PresentingResult(
        val item: BarcodeItem,
        val data: BarcodeFormattedData
    ) : SingleScanningStep()

    class Success(val item: BarcodeItem) : SingleScanningStep()

    class MappingFailure(val item: BarcodeItem) : SingleScanningStep()

    /**
     * Unlike the item-bearing plain classes, which compare by identity, Error compares by its
     * wrapped failure.
     */
    data class Error(val error: Result.Failure) : SingleScanningStep()

    data object PermissionDenied : SingleScanningStep()
}
