/*
 * Shows the manual count editor for multiple scanning while edit data is present and forwards the
 * chosen count, tagged with the edited item's uuid, to the view model; cancelling calls
 * onCancelBarcodeCounter.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode

/**
 * Shows the manual count dialog only when dialogData is not null. A null value draws nothing.
 */
@Composable
internal fun MultipleCountEditDialogStep(
    configuration: BarcodeScannerScreenConfiguration,
    viewModel: MultipleScanningUseCaseViewModel,
    step: ManualEditDialogData?,
) {
    val dialogData = step
    if (dialogData != null) {
        // The cast throws unless the configured use case is a MultipleScanningMode.
        val manualCountEditDialog = (configuration.useCase as MultipleScanningMode).manualCountEditDialog
        val onDismissRequest = remember(viewModel) {
            viewModel::onCancelBarcodeCounter
        }
        // Keyed on dialogData because the lambda captures it, so a new edit target gets a callback
        // carrying its own uuid.
        val onSetCounter = remember(viewModel, dialogData) {
            { counter: Int -> setCounter(viewModel, dialogData, counter) }
        }
        UpdateItemCountDialog(
            manualCountEditDialog,
            dialogData,
            onDismissRequest,
            onSetCounter,
        )
    }
}

private fun setCounter(viewModel: MultipleScanningUseCaseViewModel, dialogData: ManualEditDialogData, counter: Int) {
    viewModel.onSetBarcodeCounter(dialogData.uuid, counter)
}
