/*
 * Renders the find-and-pick bottom sheet with Jetpack Compose: a header with a clear-all button, a
 * formatted count title and a submit button, then a divider, then either an empty view or a lazy
 * list of scanned barcodes. FindAndPickBottomSheet reads the caller's State holders and passes
 * their values, or the states themselves, down to SheetHeader and BarcodeList. BarcodeList renders
 * one FindAndPickBarcodeListCell per item. Each cell shows a colored progress strip, an optional
 * image, a title and a count subtitle, and can also show a counter whose taps report the item's
 * uuid back through the callbacks. The only local state is the list's scroll position and the
 * remembered uuid of the first item; the two preview functions feed fixed sample data through the
 * same composables.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Reads count and requestedCount here, so the whole sheet recomposes when they change. The items
 * State is passed down unread, so BarcodeList can read it itself. Every user action is only
 * forwarded to the caller's callbacks; nothing is changed locally.
 */
@Composable
fun FindAndPickBottomSheet(
    modifier: Modifier = Modifier.fillMaxSize(),
    config: FindAndPickScanningMode,
    items: State<List<BarcodeFormattedData>>,
    count: State<Int>,
    submitButtonEnabled: State<Boolean>,
    requestedCount: State<Int>,
    onResetClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onStartScanning: () -> Unit,
    onItemReset: (String) -> Unit,
    onCounterPlus: (uuid: String) -> Unit,
    onCounterMinus: (uuid: String) -> Unit,
    onCounterManual: (uuid: String) -> Unit
) {
    // The caller's modifier applies to the outer column only, and it defaults to filling the whole
    // available space.
    Column(modifier = modifier) {
        BottomSheetRow()
        SheetHeader(
            content = config.sheetContent,
            submitButtonEnabled = submitButtonEnabled,
            count = count.value,
            requestedCount = requestedCount.value,
            onResetClick = onResetClick,
            onSubmitClick = onSubmitClick,
        )
        // A 1dp full-width divider between the header and the content, colored from
        // sheetContent.dividerColor.
        Spacer(
            modifier = Modifier
                .height(height = 1.dp)
                .fillMaxWidth()
                .background(color = config.sheetContent.dividerColor.colorOrPalette())
        )
        // An empty list shows the empty view, and tapping it calls onStartScanning. Once items
        // arrive, the list replaces the empty view on the next recomposition.
        if (items.value.isEmpty()) {
            BottomSheetEmptyView(
                modifier = Modifier,
                config = config.sheetContent,
                onClick = onStartScanning
            )
        } else {
            // The whole mode is passed for its scanning colors, and the two manual-count settings
            // are passed separately from its sheetContent.
            BarcodeList(
                mode = config,
                manualCountChangeEnabled = config.sheetContent.manualCountChangeEnabled,
                manualCountChangeColor = config.sheetContent.manualCountChangeColor,
                scannedItems = items,
                onItemReset = onItemReset,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual,
            )
        }
    }

}

@Composable
private fun BarcodeList(
    mode: FindAndPickScanningMode,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scannedItems: State<List<BarcodeFormattedData>>,
    onItemReset: (uuid: String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit
) {
    // The scroll state is remembered across recompositions, so the list keeps its position while
    // counts change.
    val listState = rememberLazyListState()
    // Holds the uuid of the first item from the previous run of the effect below, so that run can
    // tell whether a new item has appeared at the top.
    val firstItemUUID = remember { mutableStateOf<String?>(null) }

    // Scroll to top when the array changes and the first item is new
    LaunchedEffect(scannedItems.value) {
        // The effect restarts whenever the list value changes, but it scrolls only when the first
        // uuid differs. For example, the first uuid changing from "1" to "9" after a new scan is
        // prepended scrolls to the top. A count change on item "1" leaves "1" first and keeps the
        // user's scroll position.
        if (scannedItems.value.firstOrNull()?.uuid != firstItemUUID.value) {
            listState.scrollToItem(0, 0)
        }
        // The uuid is updated after the comparison, so the next change is compared against this
        // list's head. For an empty list it stores null.
        firstItemUUID.value = scannedItems.value.firstOrNull()?.uuid
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                // Exposes the tag as a resource id, so UI automation tools can find the list from
                // outside Compose.
                testTag = "SHEET_BARCODE_ITEM_LIST"
                testTagsAsResourceId = true
            },
        state = listState
    ) {
        // Keying by uuid keeps each row's identity when items are inserted or reordered.
        // LazyColumn requires these keys to be unique, so two items with the same uuid would break
        // the list.
        items(scannedItems.value, key = {
            it.uuid
        }) { item ->
            FindAndPickBarcodeListCell(
                config = mode.sheetContent,
                manualCountChangeEnabled = manualCountChangeEnabled,
                manualCountChangeColor = manualCountChangeColor,
                scanningNotScannedColor = mode.scanningNotScannedColor,
                scanningPartialColor = mode.scanningPartiallyColor,
                scanningCompleteColor = mode.scanningCompletedColor,
                data = item,
                onPlusClick = {
                    onCounterPlus(it)
                },
                onMinusClick = {
                    onCounterMinus(it)
                },
                onCountClick = {
                    onCounterManual(it)
                }
            )
        }

        // Adds one empty trailing item after the keyed barcode rows.
        item { }
    }
}

/**
 * The two side boxes each take weight 1, so they split the width left after the unweighted title
 * row. This keeps the title centered even when the two buttons differ in width.
 */
@Composable
private fun SheetHeader(
    content: SheetContent,
    submitButtonEnabled: State<Boolean>,
    count: Int,
    requestedCount: Int,
    onResetClick: () -> Unit,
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
            modifier = Modifier
                .weight(1.0f),
            contentAlignment = Alignment.TopStart
        ) {
            // Clear-all is enabled only while the total count is positive. A count of 0 greys it
            // out whatever the submit state is.
            GalleroButton(
                config = content.clearAllButton,
                enabled = count > 0,
                onClick = onResetClick,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (content.title.visible) {
                // The title text is used as a format string with count and then requestedCount.
                // For example, "%d/%d scanned" with 7 and 16 gives "7/16 scanned". String.format
                // uses the default locale for the digits.
                val label = String.format(content.title.textValue(), count, requestedCount)
                Text(
                    text = label,
                    color = content.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(text = content.title)
                )
            }
        }
        Box(
            modifier = Modifier
                .weight(1.0f),
            contentAlignment = Alignment.TopEnd
        ) {
            // Submit enablement is read from its own State here, independent of the count. The
            // test tag lets UI tests find this button.
            GalleroButton(
                config = content.submitButton,
                enabled = submitButtonEnabled.value,
                onClick = onSubmitClick,
                testTag = "SUBMIT_BUTTON"
            )
        }
    }
}

/**
 * Shows the same partially scanned item twice, once with the manual counter and once without, to
 * compare the two layouts. The long title checks that single-line ellipsizing works.
 */
@Composable
private fun FindAndPickBarcodeListCellPreview() {

    fun previewData(): BarcodeFormattedData {
        return BarcodeFormattedData(
            "uuid",
            "title long title should be truncated title long title should be truncated lol 1",
            "%d/%d added",
            "https://media.example/uploads/preview-image.png",
            count = 3,
            expectedCount = 5
        )
    }

    val mode = FindAndPickScanningMode()
    val data = previewData()

    Column {
        FindAndPickBarcodeListCell(
            config = mode.sheetContent,
            manualCountChangeEnabled = true,
            manualCountChangeColor = mode.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = mode.scanningNotScannedColor,
            scanningPartialColor = mode.scanningPartiallyColor,
            scanningCompleteColor = mode.scanningCompletedColor,
            data = data,
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )

        FindAndPickBarcodeListCell(
            config = mode.sheetContent,
            manualCountChangeEnabled = false,
            manualCountChangeColor = mode.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = mode.scanningNotScannedColor,
            scanningPartialColor = mode.scanningPartiallyColor,
            scanningCompleteColor = mode.scanningCompletedColor,
            data = data,
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
    }
}

/**
 * One row for a scanned barcode. The progress strip's color comes from how data.count compares
 * with data.expectedCount. The plus, minus and count callbacks receive data.uuid from the counter.
 */
@Composable
internal fun FindAndPickBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scanningNotScannedColor: GalleroColor,
    scanningPartialColor: GalleroColor,
    scanningCompleteColor: GalleroColor,
    data: BarcodeFormattedData,
    onPlusClick: (uuid: String) -> Unit,
    onMinusClick: (uuid: String) -> Unit,
    onCountClick: (uuid: String) -> Unit
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = config.sheetColor.colorOrPalette()
    ) {
        // Intrinsic minimum height makes the row as tall as its content, so the fillMaxHeight
        // strip below spans exactly the cell's height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The branches are checked in order. For example, 0 of 5 is not scanned, 3 of 5 is
            // partial, and 5 of 5 or 6 of 5 is complete. With 0 of 0 the first branch wins, so the
            // item shows as not scanned.
            val indicatorColor = when {
                data.count <= 0 -> scanningNotScannedColor.colorOrPalette()
                data.count < data.expectedCount -> scanningPartialColor.colorOrPalette()
                data.count >= data.expectedCount -> scanningCompleteColor.colorOrPalette()
                else -> throw IllegalStateException("Invalid cell count state: count = ${data.count}, expected = ${data.expectedCount}")
            }

            // The 4dp strip on the left edge is the cell's progress indicator.
            Spacer(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(
                        color = indicatorColor
                    )
            )
            // One size shared by the bitmap, the loaded image and the empty placeholder box, so
            // rows line up whichever branch is taken.
            val imageSize = 42.dp
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                val context = LocalContext.current
                // The 16dp gap sits inside this check, so hiding the image also removes the space
                // before the text.
                if (config.barcodeItemImageVisible) {
                    // A null or empty image, or the literal marker "BARCODE_IMAGE", means no
                    // remote source. Only the marker together with a non-null bitmap draws that
                    // bitmap; every other case here draws an empty rounded box in the low surface
                    // color.
                    if (data.barcodeImage.isNullOrEmpty() || data.barcodeImage == "BARCODE_IMAGE") {
                        if (data.barcodeImage == "BARCODE_IMAGE" && data.barcodeImageBitmap != null) {
                            // asImageBitmap wraps the Android bitmap, so Compose's Image can draw
                            // it clipped to the default corner radius.
                            Image(
                                bitmap = data.barcodeImageBitmap!!.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(imageSize)
                                    .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                                contentScale = ContentScale.Fit
                            )
                        } else {
                            Box(
                                modifier = Modifier
                                    .size(imageSize)
                                    .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                    .background(
                                        color = paletteColor { sbColorSurfaceLow },
                                        RoundedCornerShape(Constants.Ui.defaultCornerRadius)
                                    ),
                            )

                        }
                    } else {
                        // Any other non-empty string is handed to Coil as the image source. An
                        // outline-colored ColorDrawable is shown as the placeholder, so toArgb
                        // converts the Compose color to the ARGB int that ColorDrawable takes.
                        val request = ImageRequest.Builder(context = context)
                            .data(data = data.barcodeImage)
                            .placeholder(
                                ColorDrawable(
                                    paletteColor { sbColorOutline }.toArgb()
                                )
                            )
                            .build()
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                            contentScale = ContentScale.Fit
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                }
                // The text column takes all remaining width with weight 1f. This pushes the
                // counter to the right edge and lets long titles ellipsize instead of overflowing.
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    if (config.barcodeItemTitle.visible) {
                        Text(
                            text = data.title,
                            color = config.barcodeItemTitle.color.colorOrPalette(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.body1.withShadow(
                                text = config.barcodeItemTitle
                            )
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }

                    if (config.barcodeItemSubtitle.visible) {
                        // The subtitle text is a format string filled with the item's count and
                        // expected count. For example, "%d/%d added" with 3 and 5 gives "3/5
                        // added".
                        Text(
                            text = String.format(
                                config.barcodeItemSubtitle.textValue(),
                                data.count,
                                data.expectedCount
                            ),
                            color = config.barcodeItemSubtitle.color.colorOrPalette(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.caption2.withShadow(
                                text = config.barcodeItemSubtitle
                            )
                        )
                    }
                }
                // The counter and its leading gap appear only when manual count change is enabled.
                // It gets the item's uuid, so each callback tells the caller which row was tapped.
                if (manualCountChangeEnabled) {
                    Spacer(modifier = Modifier.width(16.dp))
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = data.count,
                        maxCount = data.expectedCount,
                        uuid = data.uuid,
                        onPlusClick = onPlusClick,
                        onMinusClick = onMinusClick,
                        onCountClick = onCountClick,
                    )
                }
            }
        }
    }
}

/**
 * The three items, at 3 of 5, 0 of 5 and 5 of 5, cover the partial, not-scanned and complete strip
 * colors. The header count of 7 of 16 is set separately and does not have to match the items.
 */
@Composable
private fun BottomSheetPreview() {
    fun previewData() = listOf(
        BarcodeFormattedData(
            "1",
            "title1",
            "%d/%d added",
            count = 3,
            expectedCount = 5
        ),
        BarcodeFormattedData(
            "2",
            "title2",
            "%d/%d added",
            count = 0,
            expectedCount = 5
        ),
        BarcodeFormattedData(
            "3",
            "title3",
            "%d/%d added",
            count = 5,
            expectedCount = 5
        ),
    )
    // The default configuration's button texts and title format are changed in place before use.
    // The title then reads "7/16 scanned" with the counts below.
    val mode = FindAndPickScanningMode().also { mode ->
        mode.sheetContent.clearAllButton.text = "Reset"
        mode.sheetContent.submitButton.text = "Submit"
        mode.sheetContent.title.text = "%d/%d scanned"
    }
    FindAndPickBottomSheet(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White),
        config = mode,
        items = remember { mutableStateOf(previewData()) },
        submitButtonEnabled = remember { mutableStateOf(true) },
        count = remember { mutableStateOf(7) },
        requestedCount = remember { mutableStateOf(16) },
        onResetClick = {},
        onSubmitClick = {},
        onStartScanning = {},
        onItemReset = {},
        onCounterPlus = {},
        onCounterMinus = {},
        onCounterManual = {},
    )

}
