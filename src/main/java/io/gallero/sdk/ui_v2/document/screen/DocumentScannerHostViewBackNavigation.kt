/*
 * Suspending helper that asks the host view model to go back.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.goBackOnBackNavigation(hostViewModel: DocumentScannerHostViewModel) {
    hostViewModel.goBack()
}
