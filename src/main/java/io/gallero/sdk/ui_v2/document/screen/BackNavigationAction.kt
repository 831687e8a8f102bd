/*
 * Turns a back press into a plain function that launches the host view model's goBack in the given
 * scope.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BackNavigationAction(
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            hostViewModel.goBack()
        }
    }
}
