/*
 * Renders one row of a lazy barcode list from its index: a find-and-pick cell inside an optional
 * swipe-to-dismiss wrapper, followed by a divider. A launched effect keyed on the dismissed flag
 * deletes the item through onItemDelete after an end-to-start swipe. The plus, minus and manual
 * counter callbacks go straight to the cell. It must be invoked inside a LazyItemScope because
 * animateItem comes from that scope.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.coroutines.CoroutineScope

internal class BarcodeListItemContent(
    private val items: List<BarcodeFormattedData>,
    private val onItemDelete: (item: BarcodeFormattedData) -> Unit,
    private val config: FindAndPickScanningMode,
    private val manualCountChangeEnabled: Boolean,
    private val manualCountChangeColor: GalleroColor,
    private val onCounterPlus: (item: String) -> Unit,
    private val onCounterMinus: (item: String) -> Unit,
    private val onCounterManual: (item: String) -> Unit,
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(contentScope: LazyItemScope, index: Int) {
        // The index must be valid for this same items list, or the get throws.
        val item = items[index]
        val swipeState = rememberDismissState()
        // This is read during composition so that a change to it restarts the LaunchedEffect
        // below.
        val dismissed = swipeState.isDismissed(DismissDirection.EndToStart)
        // The cached effect re-checks the state when it runs, so its first launch, while the row
        // is not yet dismissed, deletes nothing; it is rebuilt when the state, callback or item
        // changes.
        val swipeToDismissEffect = remember(swipeState, onItemDelete, item) {
            // Removes the item once it has been swiped away
            val effect: suspend CoroutineScope.() -> Unit = {
                if (swipeState.isDismissed(DismissDirection.EndToStart)) {
                    onItemDelete(item)
                }
            }
            effect
        }
        // Only an end-to-start dismissal triggers deletion; a start-to-end swipe leaves the item
        // in place.
        LaunchedEffect(key1 = dismissed, block = swipeToDismissEffect)
        // Null fade specs leave only placement animation, so rows move but do not fade in or out.
        Column(
            modifier = contentScope.run { Modifier.animateItem(fadeInSpec = null, fadeOutSpec = null) }.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The swipe state handed to this wrapper is the same one observed above, which links
            // the swipe gesture to deletion.
            MaybeSwipeToDismiss(
                swipeable = config.sheetContent.swipeToDelete.enabled,
                item = item,
                config = config.sheetContent.swipeToDelete,
                dismissState = swipeState,
                listCell = {
                    FindAndPickBarcodeListCell(
                        modifier = Modifier,
                        config = config.sheetContent,
                        manualCountChangeEnabled = manualCountChangeEnabled,
                        manualCountChangeColor = manualCountChangeColor,
                        scanningNotScannedColor = config.scanningNotScannedColor,
                        scanningPartialColor = config.scanningPartiallyColor,
                        scanningCompleteColor = config.scanningCompletedColor,
                        data = item,
                        onMinusClick = onCounterMinus,
                        onPlusClick = onCounterPlus,
                        onCountClick = onCounterManual
                    )
                },
                listPlaceholder = null,
            )
            // A 1dp strip in the divider colour follows every row, including the last.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.sheetContent.dividerColor.colorOrPalette())
            )
        }
    }
}
