/*
 * Wraps a barcode list cell in a Material swipe-to-dismiss row when swiping is enabled, and
 * otherwise shows the cell unchanged. The caller creates and owns the DismissState, so any
 * reaction to a finished swipe happens outside these composables. While swiping is enabled, items
 * that are still loading or in error show the placeholder instead of the cell. Behind the row, a
 * background filled and tinted from the SwipeToDelete config shows a trash icon.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SwipeToDelete
import io.gallero.sdk.ui_v2.common.GalleroColor

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MaybeSwipeToDismiss(
    swipeable: Boolean,
    item: BarcodeFormattedData,
    config: SwipeToDelete,
    dismissState: DismissState,
    listCell: @Composable () -> Unit,
    listPlaceholder: @Composable (() -> Unit)?
) {
    // Only right-to-left swipes are allowed, and the background becomes visible as the content
    // slides away.
    if (swipeable) {
        SwipeToDismiss(
            state = dismissState,
            modifier = Modifier.fillMaxWidth(),
            directions = setOf(DismissDirection.EndToStart),
            background = {
                CellBackgroundForDismiss(config)
            },
            dismissContent = {
                ListCellOrPlaceholder(
                    item,
                    listCell,
                    listPlaceholder
                )
            }
        )
    } else {
        // Without swiping, the cell is drawn directly, so the placeholder and the loading or error
        // checks are not applied here.
        listCell()
    }
}

@Composable
private fun ListCellOrPlaceholder(
    data: BarcodeFormattedData,
    listCell: @Composable () -> Unit,
    listPlaceholder: @Composable (() -> Unit)?
) {
    // With a null placeholder, the cell is drawn whatever the item's state.
    if (listPlaceholder != null && (data.isLoading || data.isError))
        listPlaceholder()
    else
        listCell()
}

@Composable
private fun CellBackgroundForDismiss(config: SwipeToDelete) {
    // The fixed 114.dp height and end padding keep the icon vertically centred and inset from the
    // right edge of the revealed strip.
    Box(
        Modifier
            .fillMaxWidth()
            .height(114.dp)
            .background(config.backgroundColor.colorOrPalette())
            .padding(end = 29.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Icon(
            painterResource(id = R.drawable.ic_trash),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = config.iconColor.colorOrPalette()
        )
    }
}

@Preview
@Composable
private fun SwipeToDismissPreview() {
    // Sets colours on the default config so the preview shows only the dismiss background.
    val config = MultipleScanningMode().sheetContent.swipeToDelete
    config.iconColor = GalleroColor("#AA0000")
    config.backgroundColor = GalleroColor("#009999")
    CellBackgroundForDismiss(config)
}
