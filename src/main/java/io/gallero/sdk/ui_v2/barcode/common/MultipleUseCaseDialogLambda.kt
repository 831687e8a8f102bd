package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import kotlin.jvm.functions.Function4

/**
 * Shows the manual count dialog only when dialogData is not null. A null value draws nothing and
 * opens no group.
 */
internal class MultipleUseCaseDialogLambda(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: MultipleScanningUseCaseViewModel,
) : Function4<AnimatedContentScope, ManualEditDialogData?, Composer, Int, Unit> {
    override fun invoke(
      scope: AnimatedContentScope,
      dialogData: ManualEditDialogData?,
      composer: Composer,
      changed: Int,
    ) {
        sourceInformation(
            composer,
            "C286@12528L33,287@12607L121,283@12304L425:BarcodeScannerContent.kt#jz4uu8",
        )
        if (isTraceInProgress()) {
            traceEventStart(
                -274137348,
                changed,
                -1,
                "io.gallero.sdk.ui_v2.barcode.common.MultipleUseCaseDialogs.<anonymous>.<anonymous> (BarcodeScannerContent.kt:281)",
            )
        }
        if (dialogData != null) {
            // configuration.useCase must be a MultipleScanningMode here, or the cast throws
            // ClassCastException.
            val manualCountEditDialog = (configuration.useCase as MultipleScanningMode).manualCountEditDialog
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onDismissRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::onDismissEditCountDialog
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1633490746)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val viewModelChanged = composer.changedInstance(viewModel)
            // These are dialogData's change bits. 0x20 forces a new callback, 0x10 or 0x30 keep
            // the cached one, and other values compare via composer.changed(dialogData).
            val dataChangedBits = changed and 0x70
            // Recreate the callback when the view model or the dialog data changed
            val invalid = viewModelChanged or (((dataChangedBits xor 0x30) > 32 && composer.changed(dialogData)) ||
                (changed and 0x30) == 32)
            // The lambda captures dialogData, so it must be rebuilt with it, or the counter would
            // go to an old uuid.
            val onSetCounter = composer.cache(invalid) {
                { counter: Int -> setCounter(viewModel, dialogData, counter) }
            }
            composer.endReplaceGroup()
              // The same 0x70 bits of changed are passed on as the changed argument.
              UpdateItemCountDialog(
                manualCountEditDialog,
                dialogData,
                onDismissRequest,
                onSetCounter,
                composer,
                dataChangedBits,
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    private fun setCounter(viewModel: MultipleScanningUseCaseViewModel, dialogData: ManualEditDialogData, counter: Int) {
        viewModel.onSetBarcodeCounter(dialogData.uuid, counter)
    }
}
