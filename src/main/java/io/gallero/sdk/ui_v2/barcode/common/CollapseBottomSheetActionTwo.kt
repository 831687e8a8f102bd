/*
 * Packages bottom sheet collapse as a suspend function value that receives a CoroutineScope
 * argument.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class CollapseBottomSheetActionTwo(
    private val bottomSheetState: BottomSheetState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // This suspends the caller until collapse completes; the scope argument is never read.
        bottomSheetState.collapse()
    }
}
