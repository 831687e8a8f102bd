package io.gallero.sdk.ui_v2.vin.screen

import kotlinx.coroutines.CoroutineScope

// Suspending adapter around a plain callback that receives the coroutine scope
class CheckPermissionConversion(private val onGranted: (CoroutineScope) -> Unit) {
    /**
     * The body never suspends, so onGranted runs at once within the calling coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        onGranted(scope)
    }
}
