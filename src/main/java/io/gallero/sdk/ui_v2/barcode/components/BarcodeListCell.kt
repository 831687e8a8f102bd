/*
 * Renders the rows of a scanned-barcode list sheet in Jetpack Compose, plus a matching loading
 * skeleton and previews. BarcodeListCell draws an optional thumbnail, a title and subtitle, an
 * optional manual counter and an optional "xN" count, all driven by a SheetContent config and one
 * BarcodeFormattedData item. The counter is BarcodeListItemCounter, which never changes the count
 * itself: each tap hands the item's uuid to a caller callback, and the caller must recompose with
 * the new count. PlaceholderBarcodeListCell reuses the same row heights and image sizes, filled
 * with shimmer blocks instead of data.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow

/**
 * Stateless row whose sizing comes from manualCountChangeEnabled: with it on, the minimum height
 * is 114dp and the image is 82dp; with it off, they are 74dp and 42dp. The three callbacks are
 * only reached through the counter and receive barcodeFormattedData.uuid, so the caller has to
 * look the item up by that id.
 */
@Composable
fun BarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    barcodeFormattedData: BarcodeFormattedData,
    onPlusClick: (String) -> Unit,
    onMinusClick: (String) -> Unit,
    onCountClick: (String) -> Unit
) {
    // This is a minimum through heightIn, so taller content can still grow the row.
    // PlaceholderBarcodeListCell repeats these same values, so keep both places in step when
    // changing them.
    val height = if (manualCountChangeEnabled) 114.dp else 74.dp
    val padding = 16.dp
    // sizeImage also sets the height of the count box further down, which keeps the "xN" text
    // level with the bottom of the thumbnail.
    val sizeImage = if (manualCountChangeEnabled) 82.dp else 42.dp

    // The row takes the sheet colour from config so it matches the sheet behind it.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = height),
        color = config.sheetColor.colorOrPalette(),
    ) {

        // The Context is read during composition because Coil's ImageRequest.Builder needs it, and
        // LocalContext is only available inside a composable.
        val context = LocalContext.current

        Row(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When the image is hidden, the spacer after it is skipped too, so the text starts
            // right at the row padding.
            if (config.barcodeItemImageVisible) {
                val url = barcodeFormattedData.barcodeImage
                // "BARCODE_IMAGE" marks an in-memory bitmap instead of a loadable image source
                if (url.isNullOrEmpty() || url == "BARCODE_IMAGE") {
                    // There are three outcomes here. The marker with a bitmap draws that bitmap.
                    // The marker without a bitmap, a null url or an empty url draws a plain filled
                    // box. Any other string is loaded through Coil. For example, barcodeImage =
                    // null gives the empty box.
                    if (barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" &&
                        barcodeFormattedData.barcodeImageBitmap != null
                    ) {
                        // The !! relies on the null check in the condition just above.
                        // ContentScale.Fit keeps the whole bitmap visible inside the square.
                        Image(
                            modifier = Modifier
                                .size(sizeImage)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                            bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        // The empty box keeps the same size and corner shape as a real image, so
                        // the text column does not shift between rows that have a picture and rows
                        // that do not.
                        Box(
                            modifier = Modifier
                                .size(sizeImage)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(
                                    color = paletteColor { sbColorSurfaceLow },
                                    RoundedCornerShape(Constants.Ui.defaultCornerRadius)
                                )
                        )
                    }
                } else {
                    // Coil's builder takes an Android Drawable as its placeholder, so the palette
                    // colour is converted with toArgb into a ColorDrawable. The url string is
                    // passed unchanged as the request data.
                    AsyncImage(
                        modifier = Modifier
                            .size(sizeImage)
                            .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                        model = ImageRequest.Builder(context)
                            .data(url)
                            .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                    )
                }
                Spacer(Modifier.width(padding))
            }

            // weight(1f) gives the text column all the width left between the image and the count
            // box. A long title therefore ellipsizes instead of pushing the "xN" count out of the
            // row.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title and subtitle are each limited to one line. The 4dp gap is added only after
                // a visible title, so a hidden title leaves no blank space above the subtitle.
                if (config.barcodeItemTitle.visible) {
                    Text(
                        text = barcodeFormattedData.title,
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.body1.withShadow(config.barcodeItemTitle),
                    )
                    Spacer(Modifier.height(4.dp))
                }
                if (config.barcodeItemSubtitle.visible) {
                    Text(
                        text = barcodeFormattedData.subtitle,
                        color = config.barcodeItemSubtitle.color.colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.caption2.withShadow(config.barcodeItemSubtitle),
                    )
                }
                // The counter sits under the text, which is why the row height and image size grow
                // when this flag is on.
                if (manualCountChangeEnabled) {
                    Spacer(Modifier.height(6.dp))
                    // maxCount is not passed, so it keeps its default of Int.MAX_VALUE: the plus
                    // button stays active and the minus button turns off at count 1.
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = barcodeFormattedData.count,
                        uuid = barcodeFormattedData.uuid,
                        onPlusClick = onPlusClick,
                        onMinusClick = onMinusClick,
                        onCountClick = onCountClick
                    )
                }
            }

            // showCounter is independent of manualCountChangeEnabled, so the "xN" label and the
            // counter can both appear. The box is as tall as the image and aligns its text to the
            // bottom centre. It uses the title's colour and shadow.
            if (showCounter) {
                // Scan count shown as "xN" at the end of the row
                Box(
                    modifier = Modifier
                        .padding(start = padding, end = 6.dp)
                        .height(sizeImage),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // The label is the count prefixed with "x", so count 99 shows as "x99".
                    Text(
                        text = "x" + barcodeFormattedData.count.toString(),
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.barcodeItemTitle),
                    )
                }
            }
        }
    }
}

/**
 * Minus button, divider, tappable count, divider and plus button inside one rounded border.
 * Because the count is only read, a tap changes nothing visible until the caller updates its data
 * and recomposes with the new count.
 */
@Composable
fun BarcodeListItemCounter(
    modifier: Modifier = Modifier,
    manualCountChangeColor: GalleroColor,
    manualCountOutlineColor: GalleroColor,
    count: Int,
    maxCount: Int = Int.MAX_VALUE,
    uuid: String,
    onPlusClick: (String) -> Unit,
    onMinusClick: (String) -> Unit,
    onCountClick: (String) -> Unit
) {
    // The same width is used for the outer border and both dividers, so all the lines look alike.
    val dividerWidth = 1.dp
    val buttonSize = 40.dp

    // IntrinsicSize.Min makes the row as tall as its tallest child. That gives the fillMaxHeight
    // dividers and count box a bounded height to stretch to, matching the 40dp buttons.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .border(
                width = dividerWidth,
                color = manualCountOutlineColor.colorOrPalette(),
                shape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val color = manualCountChangeColor.colorOrPalette()

        // Without an upper limit the count can't be lowered below 1
        val minusActive = if (maxCount == Int.MAX_VALUE) { count > 1 } else { count > 0 }
        // With the default limit, count 1 disables minus and any count below Int.MAX_VALUE enables
        // plus. With maxCount 5, count 0 disables minus, count 1 enables it, and count 5 disables
        // plus.
        val plusActive = count < maxCount

        // The alpha dims an inactive button to 30% while enabled=false blocks its clicks. The test
        // tag, together with testTagsAsResourceId, exposes the button to UI automation as a
        // resource id.
        IconButton(
            modifier = Modifier
                .size(buttonSize)
                .alpha(if (minusActive) 1.0f else 0.3f)
                .semantics {
                    testTag = "MANUAL_COUNT_MINUS_BUTTON"
                    testTagsAsResourceId = true
                },
            onClick = { onMinusClick.invoke(uuid) },
            enabled = minusActive) {
            Icon(
                painter = painterResource(R.drawable.baseline_remove_24),
                contentDescription = null,
                tint = color,
            )
        }

        // The divider is 1dp wide and fills the height fixed by the intrinsic row measurement.
        Divider(
            modifier = Modifier
                .width(dividerWidth)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette()
        )

        // The clickable modifier comes after the padding in the chain, so the 8dp margins on each
        // side do not react to taps. defaultMinSize keeps a 40dp square target even for a single
        // digit.
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .semantics {
                    testTag = "MANUAL_COUNT_EDIT_BUTTON"
                    testTagsAsResourceId = true
                }
                .fillMaxHeight()
                .defaultMinSize(buttonSize, buttonSize)
                .clickable { onCountClick.invoke(uuid) },
            contentAlignment = Alignment.Center
        ) {
            // The count is shown as given, without clamping against maxCount.
            Text(
                text = count.toString(),
                color = color,
                maxLines = 1,
                textAlign = TextAlign.Center,
                style = LocalGalleroTheme.current.typography.subtitle1,
            )
        }

        Divider(
            modifier = Modifier
                .width(dividerWidth)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette()
        )

        // This mirrors the minus button: it is dimmed and disabled once count reaches maxCount,
        // and it reports onPlusClick with the same uuid.
        IconButton(
            modifier = Modifier.size(buttonSize).alpha(if (plusActive) 1.0f else 0.3f).semantics {
                testTag = "MANUAL_COUNT_PLUS_BUTTON"
                testTagsAsResourceId = true
            },
            onClick = { onPlusClick.invoke(uuid) },
            enabled = plusActive
        ) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                tint = color,
            )
        }
    }
}

/**
 * Loading skeleton with the same heights and image sizes as BarcodeListCell. It shows or hides the
 * image and text bars using the same config flags, and it needs no item data.
 */
@Composable
fun PlaceholderBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean
) {
    val height = if (manualCountChangeEnabled) 114.dp else 74.dp
    val padding = 16.dp

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = height),
        color = config.sheetColor.colorOrPalette(),
    ) {
        // Unlike the real cell, which aligns its content to the top, this row centres its content
        // vertically.
        Row(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val sizeImage = if (manualCountChangeEnabled) 82.dp else 42.dp

            if (config.barcodeItemImageVisible) {
                // Each ShimmerAnimation hands its content a Brush. The image block and the text
                // column use separate calls with the same outline colour.
                ShimmerAnimation(
                    paletteColor { sbColorOutline },
                ) { brush: Brush ->
                    Spacer(
                        modifier = Modifier
                            .size(sizeImage)
                            .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                            .background(brush)
                    )
                }
                Spacer(Modifier.width(padding))
            }

            // With manual counting off, 40dp stays free at the end of the row. With it on, the
            // bars run to the row's inner edge.
            val textEndPadding = if (manualCountChangeEnabled) 0.dp else 40.dp
            // The column is fixed to the image height, so the skeleton is exactly as tall as the
            // thumbnail. The title bar is 16dp, the subtitle bar 12dp, and they are separated by
            // the same 4dp gap as the real text.
            ShimmerAnimation(
                paletteColor { sbColorOutline },
            ) { brush: Brush ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = textEndPadding)
                        .height(sizeImage),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (config.barcodeItemTitle.visible) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(16.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                        Spacer(Modifier.height(4.dp))
                    }
                    if (config.barcodeItemSubtitle.visible) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(12.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                    }
                    // The 40dp-high block matches the height of the counter's 40dp buttons. The
                    // 6dp gap matches the spacing above the real counter.
                    if (manualCountChangeEnabled) {
                        Spacer(Modifier.height(6.dp))
                        Spacer(
                            modifier = Modifier
                                .width(120.dp)
                                .height(40.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                    }
                }
            }
        }
    }
}

/**
 * The configuration is built once inside remember. The use case is cast back to
 * MultipleScanningMode to reach its sheetContent.
 */
@Preview
@Composable
private fun barcodeListCellManualPreview() {
    val configuration = remember {
        val conf = BarcodeScannerScreenConfiguration()
        val mode = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = true
        }
        conf.useCase = mode
        conf
    }

    BarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        showCounter = true,
        manualCountChangeEnabled = true,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "",
            title = "QRCode",
            subtitle = " ",
            count = 1
        ),
        onPlusClick = { _ -> },
        onMinusClick = { _ -> },
        onCountClick = { _ -> }
    )
}

/**
 * With both showCounter and manualCountChangeEnabled off, the count of 99 is not displayed
 * anywhere in this row.
 */
@Preview
@Composable
private fun barcodeListCellNotManualPreview() {
    val configuration = remember {
        val conf = BarcodeScannerScreenConfiguration()
        val mode = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
        }
        conf.useCase = mode
        conf
    }

    BarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        showCounter = false,
        manualCountChangeEnabled = false,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "",
            title = "QRCode",
            subtitle = " ",
            count = 99
        ),
        onPlusClick = { _ -> },
        onMinusClick = { _ -> },
        onCountClick = { _ -> }
    )
}

/**
 * Hiding the title leaves only the subtitle bar and the counter block in the skeleton.
 */
@Preview
@Composable
private fun barcodePlaceholderListCellManualPreview() {
    val configuration = remember {
        val conf = BarcodeScannerScreenConfiguration()
        val mode = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
            sheetContent.barcodeItemTitle.visible = false
        }
        conf.useCase = mode
        conf
    }

    // The skeleton's layout follows this manualCountChangeEnabled argument, not the flag set on
    // sheetContent above.
    PlaceholderBarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = true,
    )
}

@Preview
@Composable
private fun barcodePlaceholderListCellNotManualPreview() {
    val configuration = remember {
        val conf = BarcodeScannerScreenConfiguration()
        val mode = MultipleScanningMode().apply {
            sheetContent.manualCountChangeEnabled = false
        }
        conf.useCase = mode
        conf
    }

    PlaceholderBarcodeListCell(
        config = (configuration.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = false,
    )
}

/**
 * These previews show four states with maxCount 5: count 3 and count 1 have both buttons active,
 * count 0 disables minus, and count 5 disables plus.
 */
@Preview
@Composable
private fun barcodeListCellCounterPreview() {
    val padding = 16.dp

    Column(
        modifier = Modifier.padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 3,
            maxCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
        Spacer(Modifier.height(padding))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 1,
            maxCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
        Spacer(Modifier.height(padding))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 0,
            maxCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
        Spacer(Modifier.height(padding))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 5,
            maxCount = 5,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
    }
}

/**
 * These previews use the default maxCount: count 3 and count 5 have both buttons active, while
 * count 1 disables minus.
 */
@Preview
@Composable
private fun barcodeListCellCounterUnrequestedPreview() {
    val padding = 16.dp

    Column(
        modifier = Modifier.padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 3,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
        Spacer(Modifier.height(padding))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 1,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
        Spacer(Modifier.height(padding))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor("#DDDDDD"),
            count = 5,
            uuid = "uuid-1234",
            onPlusClick = { _ -> },
            onMinusClick = { _ -> },
            onCountClick = { _ -> }
        )
    }
}
