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
    // the sheets get stable callbacks across recompositions. The summary tap launches expand() in
    // the given scope because it suspends. The multiple-scanning sheet gets current values, so
    // this function recomposes on every emission. The find-and-pick sheet gets State objects and
    // reads them itself. Any other ViewModel renders nothing.
    when (val vm = viewModel) {
        is MultipleScanningUseCaseViewModel -> MultipleBarcodesBottomSheet(
            modifier = Modifier.fillMaxWidth().weight(1f),
            multipleScanningMode = useCase as MultipleScanningMode,
            barcodes = vm.barcodes.collectAsState().value,
            count = vm.count.collectAsState().value,
            isLoading = vm.isLoading.collectAsState().value,
            submitEnabled = vm.submitEnabled.collectAsState().value,
            onTapped = remember(vm) { vm::onTapped },
            onClosePicking = remember(vm) { vm::onClosePicking },
            onUndoPicking = remember(vm) { vm::onUndoPicking },
            onMenuPrefixTapped = remember(vm) { vm::onMenuPrefixTapped },
            onSubmit = remember(vm) { vm::onSubmit },
            onMenuExtraTapped = remember(vm) { vm::onMenuExtraTapped },
            onBottomSheetSummarySurfaceTapped = remember(scope, bottomSheetState) { { scope.launch { bottomSheetState.expand() } } },
        )
        is FindAndPickUseCaseViewModel -> FindAndPickBottomSheet(
            modifier = Modifier.fillMaxWidth().weight(1f),
            findAndPickMode = useCase as FindAndPickScanningMode,
            barcodes = vm.barcodes.collectAsState(),
            count = vm.count.collectAsState(),
            isSubmitEnabled = vm.submitButtonEnabled.collectAsState(),
            sortedBarcodes = remember(vm) { vm::sortedProjections },
            requestedCount = vm.requestedCount.collectAsState(),
            onTapped = remember(vm) { vm::onTapped },
            onSubmit = remember(vm) { vm::onSubmit },
            onUndoPicking = remember(vm) { vm::onUndoPicking },
            onMenuPrefixTapped = remember(vm) { vm::onMenuPrefixTapped },
            onMenuExtraTapped = remember(vm) { vm::onMenuExtraTapped },
            onBottomSheetSummarySurfaceTapped = remember(scope, bottomSheetState) { { scope.launch { bottomSheetState.expand() } } },
        )
        else -> Unit
    }
}
