/*
 * Renders one row of a lazy barcode list. The class holds the shared item list, display settings
 * and callbacks, and invoke is called with the LazyItemScope and an index for each row. The row
 * shares one dismiss state between the swipe wrapper and an effect: a completed end-to-start swipe
 * reports the item's uuid to onItemDelete and then resets the swipe. Counter callbacks go to the
 * cell unchanged, and a divider follows every row.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor

class BarcodeListItem(
    private val items: List<*>,
    private val onItemDelete: (String) -> Unit,
    private val config: SheetContent,
    private val showCounter: Boolean,
    private val manualCountChangeEnabled: Boolean,
    private val manualCountChangeColor: GalleroColor,
    private val onCounterPlus: (itemUuid: String) -> Unit,
    private val onCounterMinus: (itemUuid: String) -> Unit,
    private val onCounterManual: (itemUuid: String) -> Unit,
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The unchecked cast throws a ClassCastException if the element at index is any other
        // type, and an index out of range throws from the list access.
        val data: BarcodeFormattedData = items[index] as BarcodeFormattedData
        val dismissState = rememberDismissState()
        // This is read during composition, so a change in the dismiss state recomposes the row and
        // restarts the effect that is keyed on it.
        val isDismissed = dismissState.isDismissed(DismissDirection.EndToStart)
        LaunchedEffect(isDismissed) {
            // The effect also runs on first composition and again after the reset to Default. This
            // check keeps onItemDelete from firing during those runs.
            if (dismissState.isDismissed(DismissDirection.EndToStart)) {
                onItemDelete(data.uuid)
                // Swipe state goes back to its resting position once the item was reported as deleted.
                dismissState.animateTo(DismissValue.Default, tween(1))
            }
        }
        Column(
            modifier = with(scope) {
                // animateItem is an extension inside LazyItemScope, which is why with(scope) is
                // needed. Null fade specs leave only the placement animation when rows move.
                Modifier
                    .animateItem(fadeInSpec = null, fadeOutSpec = null)
                    .fillMaxWidth()
            }
        ) {
            // The same dismissState is used here and by the effect above.
            // config.swipeToDelete.enabled is passed as swipeable.
            MaybeSwipeToDismiss(
                swipeable = config.swipeToDelete.enabled,
                item = data,
                config = config.swipeToDelete,
                dismissState = dismissState,
                listCell = {
                    BarcodeListCell(
                        modifier = Modifier,
                        config = config,
                        showCounter = showCounter,
                        manualCountChangeEnabled = manualCountChangeEnabled,
                        manualCountChangeColor = manualCountChangeColor,
                        barcodeFormattedData = data,
                        onPlusClick = onCounterPlus,
                        onMinusClick = onCounterMinus,
                        onCountClick = onCounterManual,
                    )
                },
                listPlaceholder = {
                    PlaceholderBarcodeListCell(
                        modifier = Modifier,
                        config = config,
                        manualCountChangeEnabled = manualCountChangeEnabled,
                    )
                }
            )
            // A 1 dp full-width line in config.dividerColor separates this row from the next.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
        }
    }
}
