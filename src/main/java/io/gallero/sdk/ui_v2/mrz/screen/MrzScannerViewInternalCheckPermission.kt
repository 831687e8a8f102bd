package io.gallero.sdk.ui_v2.mrz.screen

import kotlinx.coroutines.CoroutineScope

// Adapts a plain (CoroutineScope) -> Unit function for use where a suspend function is expected.
class MrzScannerViewInternalCheckPermission(
    private val receiver: (CoroutineScope) -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Never suspends itself. The receiver runs synchronously on the calling coroutine.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        receiver(scope)
    }
}
