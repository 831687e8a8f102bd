/*
 * Wraps bottom sheet collapse as a suspend function value that takes a CoroutineScope.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class CollapseBottomSheetAction(
    private val bottomSheetState: BottomSheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // This runs in the caller's coroutine, so invoke returns only after collapse returns.
        bottomSheetState.collapse()
    }
}
