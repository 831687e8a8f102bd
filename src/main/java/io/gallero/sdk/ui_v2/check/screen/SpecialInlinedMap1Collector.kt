/*
 * Maps each scanning state to the dialog shown downstream. ErrorCheck yields noCheckDetectedAlert,
 * ErrorNoDocumentImage yields imageNotGoodAlertDialog, and any other state emits null, so each
 * emission replaces the previous dialog.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for dialog handler state mapping.
 */
internal class SpecialInlinedMap1Collector<T>(
    private val collector: FlowCollector<GalleroDialogHandler?>,
    private val viewModel: BaseCheckScannerViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be CheckScanningState; anything else throws ClassCastException.
        val event = value as BaseCheckScannerViewModel.CheckScanningState
        val mappedValue = when (event) {
            CheckScanningState.ErrorCheck -> viewModel.noCheckDetectedAlert()
            CheckScanningState.ErrorNoDocumentImage -> viewModel.imageNotGoodAlertDialog()
            else -> null
        }
        collector.emit(mappedValue)
    }
}
