/*
 * Renders the bottom sheet for multi-barcode scanning. It shows a header with clear and submit
 * buttons around a title that includes the count, then a divider, then either an empty view or a
 * scrollable list of scanned items. MultipleBarcodesBottomSheet holds no state of its own. It
 * takes items, count, scanning and submit flags, and all callbacks from its caller, and hands them
 * down to SheetHeader and BarcodeList. BarcodeList keeps only the last list size it saw, so it can
 * scroll to the top when the list grows.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.PreviewGallero
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The count drives the header title and whether the clear button is enabled. It is passed
 * separately from items, so the title number and the list length can differ, as in the preview
 * with 324 against one item.
 */
@Composable
fun MultipleBarcodesBottomSheet(
    modifier : Modifier = Modifier
        .fillMaxSize(),
    config: MultipleScanningMode,
    items: List<BarcodeFormattedData>,
    count: Int,
    isScanning: Boolean,
    isSubmitEnabled: Boolean,
    onStartScanning: () -> Unit,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onItemDelete: (uuid: String) -> Unit,
    onCounterPlus: (uuid: String) -> Unit,
    onCounterMinus: (uuid: String) -> Unit,
    onCounterManual: (uuid: String) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BottomSheetRow()
        SheetHeader(
            content = config.sheetContent,
            count = count,
            isScanning = isScanning,
            isSubmitEnabled = isSubmitEnabled,
            onClearClick = onClearClick,
            onSubmitClick = onSubmitClick
        )
        Spacer(

            Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.sheetContent.dividerColor.colorOrPalette())
        )
        // With no items the list is replaced entirely, and tapping the empty view calls
        // onStartScanning rather than any list callback.
        if (items.isEmpty()) {
            BottomSheetEmptyView(
                modifier = Modifier,
                config = config.sheetContent,
                onClick = onStartScanning
            )
        } else {
            // The two counting flags are never both true. Both need COUNTING mode, and
            // manualCountChangeEnabled picks between them: false gives fixed counting, true gives
            // manual counting. In any other mode both are false.
            BarcodeList(
                content = config.sheetContent,
                isCountingFixed = !config.sheetContent.manualCountChangeEnabled && config.mode == MultipleBarcodesScanningMode.COUNTING,
                isCountingManual = config.sheetContent.manualCountChangeEnabled && config.mode == MultipleBarcodesScanningMode.COUNTING,
                color = config.sheetContent.manualCountChangeColor,
                list = items,
                onItemDelete = onItemDelete,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual
            )
        }
    }
}

@Composable
private fun BarcodeList(
    content: SheetContent,
    isCountingFixed: Boolean,
    isCountingManual: Boolean,
    color: GalleroColor,
    list: List<BarcodeFormattedData>,
    onItemDelete: (uuid: String) -> Unit,
    onCounterPlus: (uuid: String) -> Unit,
    onCounterMinus: (uuid: String) -> Unit,
    onCounterManual: (uuid: String) -> Unit
) {
    val lazyListState = rememberLazyListState()

    // Remembered across recompositions and starting at 0, so the first non-empty list counts as
    // growth.
    val listCount = remember {
        mutableIntStateOf(0)
    }
    // Scroll back to the top whenever new items were added
    LaunchedEffect(key1 = list, block = {
        if (list.size > listCount.intValue) {
            // Scrolls only when the list got longer. For example, 3 to 4 items jumps to the top,
            // but 4 to 3 after a delete does not. A new list of the same size does not scroll
            // either, even if its items changed.
            lazyListState.scrollToItem(0, 0)
        }
        listCount.intValue = list.size
    })
    LazyColumn(
        state = lazyListState,
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                testTagsAsResourceId = true
                testTag = "SHEET_BARCODE_ITEM_LIST"
            }
        ) {

        // Keys come from uuid so each row keeps its identity when items are inserted above it.
        // Compose requires these keys to be unique, so two items with the same uuid in one list
        // would fail. BarcodeListItem is built with the whole list and then invoked with this item
        // scope and the index to draw one row.
        items(list.size, key = { list[it].uuid }) { index ->
            BarcodeListItem(
                items =  list,
                onItemDelete = onItemDelete,
                config = content,
                showCounter = isCountingFixed,
                manualCountChangeEnabled = isCountingManual,
                manualCountChangeColor = color,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual
            )(this, index)
        }
        // The footer is an extra unkeyed entry after the last barcode row.
        item {
            BarcodeListFooter()
        }
    }
}

/**
 * Both side boxes take weight 1f, so they get equal widths and the title block stays centred
 * between the buttons whatever their sizes.
 */
@Composable
private fun SheetHeader(
    content: SheetContent = MultipleScanningMode().sheetContent,
    count: Int,
    isScanning: Boolean,
    isSubmitEnabled: Boolean,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Enabled from count rather than from the item list, so a positive count keeps Clear
            // active even if the list is empty.
            GalleroButton(
                config = content.clearAllButton,
                enabled = count > 0,
                onClick = onClearClick,
                testTag = "CLEAN_BUTTON"
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The spinner fades in and out with isScanning and takes the title colour, so it
            // matches the text next to it.
            AnimatedVisibility(
                visible = isScanning,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Row(verticalAlignment = Alignment.Top) {
                    CircularProgressIndicator(
                        Modifier.size(24.dp),
                        color = content.title.color.colorOrPalette()
                    )
                    Spacer(Modifier.width(4.dp))
                }
            }
            if (content.title.visible) {
                // The title text is used as a format string with count as its argument. For
                // example, a text of "%d scanned" with count 324 shows "324 scanned". If the text
                // has no format specifier, the count is simply not shown. Long results are cut to
                // one line with an ellipsis.
                Text(
                    text = String.format(content.title.textValue(), count),
                    color = content.title.color.colorOrPalette(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(content.title)
                )
            }
        }
        Box(
            Modifier.weight(1f),
            contentAlignment = Alignment.TopEnd
        ) {
            // Submit depends only on isSubmitEnabled, independent of count or items.
            GalleroButton(
                config = content.submitButton,
                enabled = isSubmitEnabled,
                onClick = onSubmitClick,
                testTag = "SUBMIT_BUTTON"
            )
        }
    }
}

@PreviewGallero
@Composable
private fun BottomSheetPreview() {
    val modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    val mode = MultipleScanningMode()
    val list = listOf(
        BarcodeFormattedData(
            uuid = "",
            title = "title",
            subtitle = "subtitle"
        )
    )
    // Uses a single item with an empty uuid, which is a valid key here only because it is the sole
    // entry. Scanning is set to true so the spinner is visible.
    MultipleBarcodesBottomSheet(
        modifier = modifier,
        config = mode,
        items = list,
        count = 324,
        isScanning = true,
        isSubmitEnabled = true,
        onStartScanning = {},
        onClearClick = {},
        onSubmitClick = {},
        onItemDelete = {},
        onCounterPlus = {},
        onCounterMinus = {},
        onCounterManual = {}
    )
}
