package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This class is used to handle the back navigation
 */
internal class BackNavigationHandler(
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) : () -> Unit {
    /**
     * Runs goBack in a coroutine on scope rather than inside the back callback.
     */
    override fun invoke() {
        scope.launch { hostViewModel.goBack() }
    }
}
