/*
 * Renders the find-and-pick dialog that matches the view model's dialog state and wires its
 * buttons to view model callbacks. The count editor sends the new count with the edited item's
 * uuid. The confirmation and partial-scan alerts share the same approve and discard handlers and
 * differ only in their alert configuration.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroAlert

/**
 * Draws the dialog for the current find-and-pick dialog state: the manual count editor, the
 * confirmation before submitting, or the warning that some expected codes are not complete.
 * None shows nothing.
 */
@Composable
internal fun FindAndPickDialogStep(
    configuration: BarcodeScannerScreenConfiguration,
    viewModel: FindAndPickUseCaseViewModel,
    useCase: FindAndPickScanningMode,
    dialog: FindAndPickUseCaseViewModel.FindAndPickDialog,
) {
    if (dialog is FindAndPickUseCaseViewModel.FindAndPickDialogEditCount) {
        // Takes the editor settings from configuration.useCase rather than the useCase parameter;
        // the cast throws unless the configured use case is a FindAndPickScanningMode.
        val updateCountDialog = (configuration.useCase as FindAndPickScanningMode).manualCountEditDialog
        val data = dialog.data
        // Remembering the bound reference keyed on viewModel keeps one callback instance across
        // recompositions until the view model changes.
        val onDismissRequest = remember(viewModel) {
            viewModel::onCancelBarcodeCounter
        }
        // Also keyed on dialog because the lambda captures it; without that key a later edit
        // dialog would keep the old lambda and submit the previous item's uuid.
        val onSetCounter = remember(viewModel, dialog) {
            { counter: Int -> setCounter(viewModel, dialog, counter) }
        }
        UpdateItemCountDialog(updateCountDialog, data, onDismissRequest, onSetCounter)
    } else if (dialog == FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation) {
        val confirmationAlertDialog = useCase.confirmationAlertDialog
        val onDismissRequest = remember(viewModel) {
            viewModel::onConfirmationDiscarded
        }
        val onConfirmRequest = remember(viewModel) {
            viewModel::onSubmitApproved
        }
        GalleroAlert(config = confirmationAlertDialog, okClick = onConfirmRequest, cancelClick = onDismissRequest)
    } else if (dialog == FindAndPickUseCaseViewModel.FindAndPickDialogPartial) {
        val partialScannedAlertDialog = useCase.partialScannedAlertDialog
        val onDismissRequest = remember(viewModel) {
            viewModel::onConfirmationDiscarded
        }
        val onConfirmRequest = remember(viewModel) {
            viewModel::onSubmitApproved
        }
        GalleroAlert(config = partialScannedAlertDialog, okClick = onConfirmRequest, cancelClick = onDismissRequest)
    }
    // None shows no dialog.
}

/**
 * The cast holds because this is only called from the edit-count branch, whose dialog was already
 * checked to be FindAndPickDialogEditCount.
 */
private fun setCounter(
    viewModel: FindAndPickUseCaseViewModel,
    dialog: FindAndPickUseCaseViewModel.FindAndPickDialog,
    counter: Int,
) {
    viewModel.onSetBarcodeCounter(
        (dialog as FindAndPickUseCaseViewModel.FindAndPickDialogEditCount).data.uuid,
        counter,
    )
}
