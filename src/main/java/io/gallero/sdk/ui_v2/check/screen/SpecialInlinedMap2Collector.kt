/*
 * Maps each scanning state to whether the example overlay shows. It is visible only when
 * configuration.exampleOverlayVisible is set and the state is Initial, or Scanning with nothing
 * detected or not yet acquired.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for example overlay visibility state mapping.
 */
internal class SpecialInlinedMap2Collector<T>(
    private val collector: FlowCollector<Boolean>,
    private val viewModel: BaseCheckScannerViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val event = value as BaseCheckScannerViewModel.CheckScanningState
        val mappedValue = when (event) {
            is CheckScanningState.Scanning -> when {
                // For example, Scanning with status OK gives false even with the overlay enabled,
                // while the same state with ERROR_NOTHING_DETECTED gives true.
                viewModel.configuration.exampleOverlayVisible ->
                    when (event.detectionStatus) {
                        DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
                        DocumentDetectionStatus.NOT_ACQUIRED -> true
                        else -> false
                    }
                else -> false
            }
            is CheckScanningState.Initial -> viewModel.configuration.exampleOverlayVisible
            else -> false
        }
        collector.emit(mappedValue)
    }
}
