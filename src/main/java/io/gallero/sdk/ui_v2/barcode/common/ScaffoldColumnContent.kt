package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.components.FindAndPickBottomSheet
import io.gallero.sdk.ui_v2.barcode.components.MultipleBarcodesBottomSheet
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom-sheet content for the barcode screen's scaffold. Renders the matching
 * bottom sheet for the currently active use-case ViewModel; other ViewModels
 * render nothing.
 */
@Composable
internal fun ColumnScope.ScaffoldColumnContent(
    viewModel: BaseBarcodeViewModel,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
) {
    // The use case is cast to the mode matching the ViewModel type, so a ViewModel paired with a
    // different mode throws ClassCastException. Method references are remembered per ViewModel so
    // the sheets get stable callbacks across recompositions. "Start scanning" launches collapse() in
    // the given scope because it suspends. The multiple-scanning sheet gets current values, so
    // this function recomposes on every emission. The find-and-pick sheet gets State objects and
    // reads them itself. Any other ViewModel renders nothing.
    when (val vm = viewModel) {
        is MultipleScanningUseCaseViewModel -> MultipleBarcodesBottomSheet(
            modifier = Modifier.fillMaxWidth().weight(1f),
            config = useCase as MultipleScanningMode,
            items = vm.barcodes.collectAsState().value,
            count = vm.count.collectAsState().value,
            isScanning = vm.isLoading.collectAsState().value,
            isSubmitEnabled = vm.submitEnabled.collectAsState().value,
            onStartScanning = remember(scope, bottomSheetState) { { scope.launch(block = CollapseBottomSheetAction(bottomSheetState)) } },
            onClearClick = remember(vm) { vm::onClearClick },
            onSubmitClick = remember(vm) { vm::onSubmitClick },
            onItemDelete = remember(vm) { MultipleScanningItemDeleteFunction(vm) },
            onCounterPlus = remember(vm) { MultipleScanningCounterPlusFunction(vm) },
            onCounterMinus = remember(vm) { MultipleScanningCounterMinusFunction(vm) },
            onCounterManual = remember(vm) { MultipleScanningCounterManualFunction(vm) },
        )
        is FindAndPickUseCaseViewModel -> FindAndPickBottomSheet(
            modifier = Modifier.fillMaxWidth().weight(1f),
            config = useCase as FindAndPickScanningMode,
            items = vm.barcodes.collectAsState(),
            count = vm.count.collectAsState(),
            submitButtonEnabled = vm.submitButtonEnabled.collectAsState(),
            requestedCount = vm.requestedCount.collectAsState(),
            onResetClick = remember(vm) { vm::onResetClick },
            onSubmitClick = remember(vm) { vm::onSubmitClick },
            onStartScanning = remember(scope, bottomSheetState) { { scope.launch(block = CollapseBottomSheetActionTwo(bottomSheetState)) } },
            onItemReset = remember(vm) { vm::onItemReset },
            onCounterPlus = remember(vm) { vm::onCounterPlus },
            onCounterMinus = remember(vm) { vm::onCounterMinus },
            onCounterManual = remember(vm) { FindAndPickCounterManualFunction(vm) },
        )
        else -> Unit
    }
}
