package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroAlert
import kotlin.jvm.functions.Function4

/**
 * Draws the dialog for the current find-and-pick dialog state. Each state uses its own replace
 * group, so switching states drops the callbacks remembered under another state.
 */
internal class FindAndPickUseCaseDialogLambda(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: FindAndPickUseCaseViewModel,
    private val useCase: FindAndPickScanningMode,
) : Function4<AnimatedContentScope, FindAndPickUseCaseViewModel.FindAndPickDialog, Composer, Int, Unit> {
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun invoke(
      scope: AnimatedContentScope,
      dialog: FindAndPickUseCaseViewModel.FindAndPickDialog,
      composer: Composer,
      changed: Int,
    ) {
        sourceInformation(composer, "C:BarcodeScannerContent.kt#jz4uu8")
        if (isTraceInProgress()) {
            traceEventStart(
                1971235088,
                changed,
                -1,
                "io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseDialogs.<anonymous>.<anonymous> (BarcodeScannerContent.kt:342)",
            )
        }
    
        // configuration.useCase must be a FindAndPickScanningMode here, or the cast throws
        // ClassCastException.
        if (dialog is FindAndPickUseCaseViewModel.FindAndPickDialogEditCount) {
            composer.startReplaceGroup(-23193710)
            sourceInformation(composer, "347@15688L33,348@15767L126,344@15456L464")
            val updateCountDialog = (configuration.useCase as FindAndPickScanningMode).manualCountEditDialog
            val data = dialog.data
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            // This is keyed only on the viewModel instance, so the same method reference is kept
            // across recompositions until the view model is replaced.
            val onDismissRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::onDismissEditCountDialog
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1633490746)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            // The 0x70 bits of changed hold the caller's change state for dialog. With 0x20 the
            // callback is always rebuilt. With 0x10 or 0x30 the cached one is kept. With 0 (or
            // 0x40 and up) it falls back to composer.changed(dialog).
            val viewModelChanged = composer.changedInstance(viewModel)
            // Recreate the callback when the view model or the dialog state changed
            val invalid = ((((changed and 0x70) xor 0x30) > 32 && composer.changed(dialog)) ||
                (changed and 0x30) == 32) or viewModelChanged
            // The lambda captures dialog, so a cached one kept after dialog changed would set the
            // counter for an old uuid.
            val onSetCounter = composer.cache(invalid) {
                { counter: Int -> setCounter(viewModel, dialog, counter) }
            }
            composer.endReplaceGroup()
            UpdateItemCountDialog(updateCountDialog, data, onDismissRequest, onSetCounter, composer, 0)
            composer.endReplaceGroup()
        } else if (dialog == FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation) {
            composer.startReplaceGroup(-22609980)
            sourceInformation(composer, "357@16173L27,358@16244L34,355@16051L254")
            val confirmationAlertDialog = useCase.confirmationAlertDialog
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onDismissRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::dismissConfirmationDialog
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onConfirmRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::switchToNextToScanInSameSet
            }
            composer.endReplaceGroup()
            GalleroAlert(null, confirmationAlertDialog, onDismissRequest, null, onConfirmRequest, composer, 0, 9)
            composer.endReplaceGroup()
        } else if (dialog == FindAndPickUseCaseViewModel.FindAndPickDialogPartial) {
            composer.startReplaceGroup(-22232958)
            sourceInformation(composer, "365@16555L27,366@16626L34,363@16431L256")
            val partialScannedAlertDialog = useCase.partialScannedAlertDialog
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onDismissRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::dismissPartialConfirmationDialog
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onConfirmRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::forceSwitchToNext
            }
            composer.endReplaceGroup()
            GalleroAlert(null, partialScannedAlertDialog, onDismissRequest, null, onConfirmRequest, composer, 0, 9)
            composer.endReplaceGroup()
        } else if (dialog != FindAndPickUseCaseViewModel.None) {
            composer.startReplaceGroup(276344349)
            composer.endReplaceGroup()
            throw NoWhenBranchMatchedException()
        } else {
            // None shows no dialog. The empty group still gives this branch its own key.
            composer.startReplaceGroup(-21883216)
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * This is only called from the callback built in the edit-count branch, so the cast holds for
     * the dialog captured there.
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
}
