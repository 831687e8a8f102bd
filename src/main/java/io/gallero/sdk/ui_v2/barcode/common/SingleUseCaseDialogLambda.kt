/*
 * Maps each single-scanning step to its dialog. LoadingData shows a loading dialog,
 * PresentingResult a result dialog with submit and discard actions, and MappingFailure an error
 * dialog offering retry or cancel.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode

/**
 * Chooses the dialog by the runtime type of step, checking LoadingData, PresentingResult and
 * MappingFailure in that order.
 */
@Composable
internal fun SingleUseCaseDialogStep(
    useCase: SingleScanningMode,
    configuration: BarcodeScannerScreenConfiguration,
    viewModel: SingleScanningUseCaseViewModel,
    step: SingleScanningStep,
) {
    val scanningStep = step
    // The loading and error dialogs take their mapping settings from the useCase parameter; the
    // cast on configuration.useCase throws unless it is a SingleScanningMode.
    if (scanningStep is SingleScanningStep.LoadingData) {
        BarcodeInfoDialogLoading(
            config = useCase.barcodeInfoMapping,
            useCase = configuration.useCase as SingleScanningMode,
        )
    } else if (scanningStep is SingleScanningStep.PresentingResult) {
        val mode = configuration.useCase as SingleScanningMode
        val data = scanningStep.data
        // Each handler is a view-model method reference remembered per viewModel, so recomposition
        // reuses the same callback.
        val onDismissDialog = remember(viewModel) {
            viewModel::onDiscardResultClick
        }
        val onSubmitRequest = remember(viewModel) {
            viewModel::onSubmitResultClick
        }
        BarcodeInfoDialog(
            useCase = mode,
            data = data,
            closeClick = onDismissDialog,
            submitClick = onSubmitRequest,
        )
    } else if (scanningStep is SingleScanningStep.MappingFailure) {
        // On a mapping failure the user can cancel or retry, each routed to its own view model
        // error handler.
        val mapping = useCase.barcodeInfoMapping
        val onDismissDialog = remember(viewModel) {
            viewModel::onCancelErrorDialogClick
        }
        val onRetryRequest = remember(viewModel) {
            viewModel::onRetryErrorDialogClicked
        }
        BarcodeInfoDialogError(
            config = mapping,
            discardClick = onDismissDialog,
            retryClick = onRetryRequest,
        )
    }
    // Other steps show no dialog.
}
