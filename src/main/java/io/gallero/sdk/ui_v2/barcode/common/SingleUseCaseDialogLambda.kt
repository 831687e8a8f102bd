package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import kotlin.jvm.functions.Function4

/**
 * Shows a dialog for the single-scan step: loading, the mapped result, or a mapping failure. Any
 * other step shows nothing.
 */
internal class SingleUseCaseDialogLambda(
    private val useCase: SingleScanningMode,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: SingleScanningUseCaseViewModel,
) : Function4<AnimatedContentScope, SingleScanningStep, Composer, Int, Unit> {
    override fun invoke(
      scope: AnimatedContentScope,
      scanningStep: SingleScanningStep,
      composer: Composer,
      changed: Int,
    ) {
        sourceInformation(composer, "C:BarcodeScannerContent.kt#jz4uu8")
        if (isTraceInProgress()) {
            traceEventStart(
                -2055447879,
                changed,
                -1,
                "io.gallero.sdk.ui_v2.barcode.common.SingleUseCaseDialogs.<anonymous>.<anonymous> (BarcodeScannerContent.kt:230)",
            )
        }
        if (scanningStep is SingleScanningStep.LoadingData) {
            composer.startReplaceGroup(-498918350)
            sourceInformation(composer, "232@10075L199")
            // The mapping comes from useCase, but the mode comes from configuration.useCase, which
            // must be a SingleScanningMode or the cast throws.
            BarcodeInfoDialogLoading(
                null,
                useCase.barcodeInfoMapping,
                configuration.useCase as SingleScanningMode,
                composer, 0, 1,
            )
            composer.endReplaceGroup()
        } else if (scanningStep is SingleScanningStep.PresentingResult) {
            composer.startReplaceGroup(-498606025)
            sourceInformation(composer, "242@10576L31,243@10651L30,239@10386L322")
            val mode = configuration.useCase as SingleScanningMode
            val data = scanningStep.data
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            // Both callbacks are method references cached per viewModel instance, so
            // BarcodeInfoDialog gets the same function objects between recompositions.
            val onDismissDialog = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::onCleanCurrentScanState
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onRescanRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::restartScanning
            }
            composer.endReplaceGroup()
            BarcodeInfoDialog(
                null,
                mode,
                data,
                onDismissDialog,
                onRescanRequest,
                composer, 0, 1,
            )
            composer.endReplaceGroup()
        } else if (scanningStep is SingleScanningStep.MappingFailure) {
            composer.startReplaceGroup(-498179000)
            sourceInformation(composer, "250@10950L35,251@11028L36,248@10818L273")
            val mapping = useCase.barcodeInfoMapping
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onDismissDialog = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::onCleanCurrentScanState
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(5004770)
            sourceInformation(composer, "CC(remember):BarcodeScannerContent.kt#9igjgp")
            val onRescanRequest = composer.cache(composer.changedInstance(viewModel)) {
                viewModel::restartScanning
            }
            composer.endReplaceGroup()
            BarcodeInfoDialogError(
                null,
                mapping,
                onDismissDialog,
                onRescanRequest,
                composer, 0, 1,
            )
            composer.endReplaceGroup()
        } else {
            // Other steps still open and close an empty group, so each branch keeps its own group
            // key and remembered values are not shared between steps.
            composer.startReplaceGroup(-497840697)
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
