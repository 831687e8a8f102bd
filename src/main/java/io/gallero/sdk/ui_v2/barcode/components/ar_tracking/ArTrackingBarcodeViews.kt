/*
 * Draws the Compose views that float over tracked barcodes in the AR overlay: an info card with
 * image, title, subtitle and arrow, a shimmering placeholder with the same layout, and circular
 * badges. The card and the placeholder take the selected or deselected half of a
 * BarcodeItemConfiguration according to the selected flag, and they size the image from which text
 * lines are visible. Each badge takes a Path and uses a custom layout modifier to offset itself so
 * that its center lands on the center of that path's bounds, so the parent supplies the coordinate
 * space. Taps on badges go back through callbacks. The counter badges show either an "x" count or
 * a count/expected fraction. Preview functions render each variant from default scanning-mode
 * configurations.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow

/**
 * Image edge length when both text lines are visible or neither is; see the xor choice in the card
 * and the placeholder.
 */
private val imageSizeBig = 42.dp
/**
 * Image edge length when exactly one of title and subtitle is visible.
 */
private val imageSizeSmall = 24.dp
/**
 * Size of the trailing arrow icon; it is also subtracted when the card's text column maximum width
 * is computed.
 */
private val chevronSize = 24.dp
/**
 * Inner padding of the card and the placeholder on every side; it is counted twice in the text
 * column width budget.
 */
private val itemPadding = 8.dp
/**
 * Gap between the image and the text column, and also part of the text width budget.
 */
private val spacer = 8.dp

/**
 * Renders one info card for a tracked barcode. Colors, stroke, corners and text visibility all
 * come from either the selected or the deselected half of config, chosen by selected, so toggling
 * selection re-renders with the other half. The content comes from barcodeFormattedData: the image
 * source, the title and the subtitle.
 */
@Composable
fun ArTrackingBarcodeView(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    barcodeFormattedData: BarcodeFormattedData,
    selected: Boolean
) {
    val subtitle = if (selected) config.subtitleSelected else config.subtitleDeselected
    val title = if (selected) config.titleSelected else config.titleDeselected
    // Exactly one visible line gives 24dp, two or zero give 42dp. For example, title shown and
    // subtitle hidden is true xor false = true, so 24dp; both shown is false, so 42dp. It is
    // remembered on the two flags, so it only changes when visibility does.
    val imageSize = remember(subtitle.visible, title.visible) { if (subtitle.visible xor title.visible) imageSizeSmall else imageSizeBig }

    val fillColor = if (selected) config.backgroundSelected.fillColor.colorOrPalette() else config.backgroundDeselected.fillColor.colorOrPalette()
    val strokeColor = if (selected) config.backgroundSelected.strokeColor.colorOrPalette() else config.backgroundDeselected.strokeColor.colorOrPalette()
    val strokeWidth = if (selected) config.backgroundSelected.strokeWidth.dp else config.backgroundDeselected.strokeWidth.dp
    val cornerRadius = if (selected) config.backgroundSelected.cornerRadius else config.backgroundDeselected.cornerRadius
    val backCornerShape = RoundedCornerShape(cornerRadius.dp)
    // Image corners use the card radius minus 2, clamped at zero: a radius of 10 gives 8dp, and a
    // radius of 1 or 0 gives 0dp.
    val imageCornerShape = remember(cornerRadius) { RoundedCornerShape((cornerRadius - 2).coerceAtLeast(0.0).dp) }

    // Upper bound on the card's width; the text column cap below is derived from it.
    val maxWidth = 232.dp
    // Order matters in this chain. The shadow is added only for a fully opaque fill, since alpha
    // is compared to exactly 1f. The width cap precedes the background, so the background follows
    // the capped size. Padding comes last, so it insets the content inside the drawn background,
    // border and clip.
    Row(
        modifier = modifier
            .then(if (fillColor.alpha == 1f) Modifier.shadow(8.dp, shape = backCornerShape, clip = false) else Modifier)
            .sizeIn(maxWidth = maxWidth)
            .wrapContentWidth()
            .background(fillColor, backCornerShape)
            .border(strokeWidth, strokeColor, backCornerShape)
            .clip(backCornerShape)
            .padding(itemPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Barcode image.
        if (config.imageVisible) {
            // Top-aligned inner row that holds the image and the spacer after it.
            Row(verticalAlignment = Alignment.Top) {
                if (config.imageVisible) {
                    // The image source is chosen in order. A non-empty barcodeImage other than the
                    // literal marker is loaded as a request model. The marker together with a
                    // bitmap draws that bitmap directly. Anything else, including null, empty, or
                    // the marker with a null bitmap, draws a plain surface-colored box of the same
                    // size.
                    when {
                        !barcodeFormattedData.barcodeImage.isNullOrEmpty() && barcodeFormattedData.barcodeImage != "BARCODE_IMAGE" -> {
                            // Coil loads the string as request data and shows a surface-low color
                            // while loading; ContentScale.Fit keeps the whole image inside the
                            // square.
                            AsyncImage(
                                model =  ImageRequest.Builder(LocalContext.current)
                                    .data(barcodeFormattedData.barcodeImage)
                                    .placeholder(ColorDrawable(paletteColor{ sbColorSurfaceLow }.toArgb()))
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.size(imageSize).clip(imageCornerShape),
                                contentScale = ContentScale.Fit,
                            )
                        }

                        barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null -> {
                            // The non-null assertion relies on the bitmap null check in this
                            // branch's condition.
                            Image(
                                modifier = Modifier.size(imageSize).clip(imageCornerShape),
                                bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                                contentDescription = null,
                                contentScale = ContentScale.Fit,
                            )
                        }

                        else -> {
                            Box(
                                modifier = Modifier
                                    .size(imageSize)
                                    .clip(imageCornerShape)
                                    .background(paletteColor { sbColorSurfaceLow }, imageCornerShape)
                            )
                        }
                    }
                    // The spacer appears only when some text follows, so an image-only card has no
                    // trailing gap.
                    if (subtitle.visible or title.visible) Spacer(modifier = Modifier.width(spacer))
                }
            }
        }
        // Text width cap = 232 - 2*8 - imageSize - 24 - 8, which is 142dp with a 42dp image and
        // 160dp with a 24dp image. imageSize is subtracted even when the image is hidden.
        Column(
            modifier = Modifier
                .sizeIn(maxWidth = (maxWidth - itemPadding*2 - imageSize) - chevronSize - spacer),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (title.visible) {
                // Single line with ellipsis, so a long title truncates within the column cap.
                Text(
                    text = barcodeFormattedData.title,
                    color = title.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.subtitle2.withShadow(title),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            if (subtitle.visible) {
                // The 4dp gap appears only between two lines, never above a lone subtitle.
                if (title.visible) Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = barcodeFormattedData.subtitle,
                    color = subtitle.color.colorOrPalette(),
                    style = LocalGalleroTheme.current.typography.body2.withShadow(subtitle),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        if (title.visible || subtitle.visible) {
            // The arrow is tinted with the title color even when only the subtitle is shown. It is
            // left out of image-only cards.
            Icon(
                modifier = Modifier.size(chevronSize),
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                tint = title.color.colorOrPalette(),
            )
        }
    }
}

/**
 * Shimmering skeleton with the same structure as ArTrackingBarcodeView: image square, title bar,
 * subtitle bar and arrow, styled from the same config halves. Unlike the card, it has no maximum
 * width, so the row sizes to the fixed bar widths.
 */
@Composable
fun ArTrackingBarcodeViewPlaceholder(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    selected: Boolean
) {
    val subtitle = if (selected) config.subtitleSelected else config.subtitleDeselected
    val title = if (selected) config.titleSelected else config.titleDeselected
    val imageSize = remember(subtitle.visible, title.visible) { if (subtitle.visible xor title.visible) imageSizeSmall else imageSizeBig }
    // Computed once, with no remember keys, from the selected subtitle flag whatever the value of
    // selected: a visible subtitleSelected gives 22dp, otherwise 24dp.
    val titleHeight = remember { if (config.subtitleSelected.visible) 22.dp else 24.dp }

    val fillColor = if (selected) config.backgroundSelected.fillColor.colorOrPalette() else config.backgroundDeselected.fillColor.colorOrPalette()
    val cornerRadius = if (selected) config.backgroundSelected.cornerRadius else config.backgroundDeselected.cornerRadius
    val cornerShape = remember(cornerRadius) { RoundedCornerShape(cornerRadius.dp) }
    val strokeColor = if (selected) config.backgroundSelected.strokeColor.colorOrPalette() else config.backgroundDeselected.strokeColor.colorOrPalette()
    val strokeWidth = if (selected) config.backgroundSelected.strokeWidth.dp else config.backgroundDeselected.strokeWidth.dp
    // Holds a Double radius, not a shape; each PlaceholderObject receives it as dp, so a radius of
    // 10 becomes 8dp.
    val imageCornerShape = (cornerRadius - 2).coerceAtLeast(0.0)
    // ShimmerAnimation passes a Brush to the content lambda, and every placeholder block below
    // paints with that one brush.
    ShimmerAnimation(color = paletteColor { sbColorOutline }) { modifierShimmer ->
        Row(
            modifier = modifier
                .then(if (fillColor.alpha == 1f) Modifier.shadow(8.dp, shape = cornerShape, clip = false) else Modifier)
                .background(fillColor, cornerShape)
                .border(strokeWidth, strokeColor, cornerShape)
                .clip(cornerShape)
                .padding(itemPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Barcode image.
            if (config.imageVisible) {
                Row(verticalAlignment = Alignment.Top) {
                    // Shimmer square of the same size the real image would have.
                    PlaceholderObject(Modifier.size(imageSize), modifierShimmer, imageCornerShape.dp)
                    if (subtitle.visible or title.visible) Spacer(modifier = Modifier.width(spacer))
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (title.visible) {
                    // Fixed 160dp-wide title bar; the subtitle bar below is 60dp wide and 16dp
                    // tall.
                    PlaceholderObject(Modifier.height(titleHeight).width(160.dp), modifierShimmer, imageCornerShape.dp)
                }
                if (subtitle.visible) {
                    if (title.visible) Spacer(modifier = Modifier.height(4.dp))
                    PlaceholderObject(Modifier.height(16.dp).width(60.dp), modifierShimmer, imageCornerShape.dp)
                }
            }
            // The arrow is drawn as a real icon, not shimmered, and is tinted the same way as in
            // the card.
            if (title.visible || subtitle.visible) {
                Icon(
                    modifier = Modifier.size(chevronSize),
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    tint = title.color.colorOrPalette(),
                )
            }
        }
    }
}

/**
 * Fills a rounded box with the shimmer brush. Clipping before the background keeps the brush
 * inside the rounded corners.
 */
@Composable
private fun PlaceholderObject(
    modifier: Modifier = Modifier,
    modifierShimmer: Brush,
    cornerRadius: Dp = 4.dp
) {
    val shape = RoundedCornerShape(cornerRadius)
    Box(modifier = modifier.clip(shape).background(modifierShimmer,shape))
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPreviewFullSelected() {
    // Default single-scanning configuration in the selected state. With both text lines visible,
    // the image is 42dp.
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration
    val data = BarcodeFormattedData(
        uuid = "uid",
        title = "Title",
        subtitle = "Subtitle",
        barcodeImage = "https://cdn.example/uploads/app-mockup.jpg",
    )
    ArTrackingBarcodeView(
        config = configuration,
        barcodeFormattedData = data,
        selected = true,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPreviewFull() {
    // Same data in the deselected state, which shows the deselected colors and visibility.
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration
    val data = BarcodeFormattedData(
        uuid = "uid",
        title = "Title",
        subtitle = "Subtitle",
        barcodeImage = "https://cdn.example/uploads/app-mockup.jpg",
    )
    ArTrackingBarcodeView(
        config = configuration,
        barcodeFormattedData = data,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPreviewNoImage() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            // With the image hidden, only the text column and the arrow remain; the text width cap
            // still subtracts imageSize.
            imageVisible = false
        }
    val data = BarcodeFormattedData(
        uuid = "uid",
        title = "Title",
        subtitle = "Subtitle",
        barcodeImage = "https://cdn.example/uploads/app-mockup.jpg",
    )
    ArTrackingBarcodeView(
        config = configuration,
        barcodeFormattedData = data,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPreviewNoSubtitle() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            subtitleSelected.visible = false
        }
    val data = BarcodeFormattedData(
        uuid = "uid",
        title = "Title",
        subtitle = "Subtitle",
        barcodeImage = "https://cdn.example/uploads/app-mockup.jpg",
    )
    ArTrackingBarcodeView(
        config = configuration,
        barcodeFormattedData = data,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPreviewImageNoText() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            // With all text hidden, xor is false, so the image is 42dp. The deselected radius of 0
            // clamps the image radius to 0dp, and neither the spacer nor the arrow is drawn.
            imageVisible = true
            backgroundDeselected.cornerRadius = 0.0
            titleDeselected.visible = false
            subtitleDeselected.visible = false
            titleSelected.visible = false
            subtitleSelected.visible = false
        }
    val data = BarcodeFormattedData(
        uuid = "uid",
        title = "Title",
        subtitle = "Subtitle",
        barcodeImage = "https://cdn.example/uploads/app-mockup.jpg",
    )
    ArTrackingBarcodeView(
        config = configuration,
        barcodeFormattedData = data,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderImageNoText() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            // Image-only placeholder: one 42dp shimmer square, with no bars and no arrow.
            imageVisible = true
            titleDeselected.visible = false
            subtitleDeselected.visible = false
            titleSelected.visible = false
            subtitleSelected.visible = false
        }
    ArTrackingBarcodeViewPlaceholder(
        config = configuration,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewFullSelected() {
    // Both bars are shown; titleHeight is 22dp whenever subtitleSelected is visible.
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration
    ArTrackingBarcodeViewPlaceholder(
        config = configuration,
        selected = true,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewFull() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration
    ArTrackingBarcodeViewPlaceholder(
        config = configuration,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewNoImage() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            imageVisible = false
        }
    ArTrackingBarcodeViewPlaceholder(
        config = configuration,
        selected = false,
    )
}

@Preview
@Composable
private fun ArTrackingBarcodeViewPlaceholderPreviewNoSubtitle() {
    val configuration = SingleScanningMode()
        .arOverlay
        .barcodeItemConfiguration.apply {
            // Hiding subtitleSelected switches titleHeight to 24dp.
            subtitleSelected.visible = false
        }
    ArTrackingBarcodeViewPlaceholder(
        config = configuration,
        selected = false,
    )
}

/**
 * Circular 40dp badge that shows "x" plus the item's count and is placed over a tracked barcode by
 * path. The fill and border come from badge, while the text color comes from counterBadge. A tap
 * reports barcodeItem through onBarcodeItemClicked.
 */
@Composable
fun ArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    overlayPosition: BarcodeItemInfoPosition,
    onBarcodeItemClicked: (BarcodeItem) -> Unit,
    barcodeItem: BarcodeItem,
    data: BarcodeFormattedData,
    counterBadge: BadgeStyle,
) {
    // No border when the width is zero or negative, or when the stroke color is transparent; the
    // Surface then draws none.
    val modifierBorder = if (badge.background.strokeWidth <= 0 || badge.background.strokeColor.isTransparent())
        null
    else
        BorderStroke(badge.background.strokeWidth.dp, badge.background.strokeColor.colorOrPalette())

    Surface(
        modifier = Modifier
            .size((16 + 24).dp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // The measured size is reported unchanged, but the content is offset so its center
                // x equals the center of the path's bounds. For example, a bounds center of 200px
                // and an 80px-wide badge give x = 160.
                val x = path.getBounds().center.x - placeable.width / 2
                // Stacked badges sit above the item center, others are centered on it.
                val y = when (overlayPosition) {
                    // In the stacked position, the bottom edge sits 8dp above the center: center y
                    // 300px, height 80px and density 2 give 300 - 80 - 16 = 204. Other positions
                    // center vertically, which gives 260.
                    BarcodeItemInfoPosition.STACKED -> path.getBounds().center.y - placeable.height - 8.dp.toPx()
                    else -> path.getBounds().center.y - placeable.height / 2
                }
                layout(placeable.width, placeable.height) {
                    // Offsets are truncated to whole pixels, and placeRelative mirrors x in
                    // right-to-left layouts. The clickable and the Surface drawing come after this
                    // modifier, so the tap area moves with the offset.
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .clickable { onBarcodeItemClicked(barcodeItem) },
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = modifierBorder,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // No style is passed, so the text uses the surrounding default; maxLines 1 keeps a
            // large count on one line.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "x" + data.count,
                color = counterBadge.foregroundColor.colorOrPalette(),
                maxLines = 1,
            )
        }
    }
}


////////////////////////////////////////////////
// Find&Pick
////////////////////////////////////////////////

@Composable
fun FindAndPickArOverlayStateBadge(
    badge: BadgeStyle,
    path: Path,
    icon: Painter,
    onClick: () -> Unit = {}
) {
    // The border depends on stroke width alone here, so a transparent color with a positive width
    // still produces a BorderStroke.
    val modifierBorder = if (badge.background.strokeWidth <= 0)
        null
    else
        BorderStroke(badge.background.strokeWidth.dp, badge.background.strokeColor.colorOrPalette())

    // One interaction source is shared by the indication and clickable modifiers. Clickable
    // reports presses with its own indication turned off, and the separate indication draws a 36dp
    // ripple in the resolved color.
    val interactionSource = remember { MutableInteractionSource() }
    // Remembered once, so the color object is not rebuilt on recomposition; it is resolved through
    // colorOrPalette where the ripple is built.
    val rippleColor = remember { GalleroColor("?sbColorSurfaceLow") }

    // 48dp circle centered on the path's bounds center, following the same rule as the non-stacked
    // counter badge.
    Surface(
        modifier = Modifier
            .size(48.dp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val x = path.getBounds().center.x - placeable.width / 2
                val y = path.getBounds().center.y - placeable.height / 2
                layout(placeable.width, placeable.height) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(
                    radius = 36.dp,
                    color = rippleColor.colorOrPalette()
                )
            )
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = modifierBorder,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(painter = icon, contentDescription = "")
        }
    }
}

/**
 * Find-and-pick progress badge that shows count/expectedCount; for example, 5 and 10 render
 * "5/10". It shares the click, ripple and centering logic of the state badge, but its size follows
 * its text.
 */
@Composable
fun FindAndPickArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    count: Int,
    expectedCount: Int,
    onClick: () -> Unit = {}
) {
    val modifierBorder = if (badge.background.strokeWidth <= 0)
        null
    else
        BorderStroke(badge.background.strokeWidth.dp, badge.background.strokeColor.colorOrPalette())
    // The minimum diameter grows with the stroke width: a width of 2 gives 50dp.
    val minSize = 48.dp + badge.background.strokeWidth.dp

    val interactionSource = remember { MutableInteractionSource() }
    val rippleColor = remember { GalleroColor("?sbColorSurfaceLow") }

    // wrapContentSize lets longer text widen the badge beyond minSize while both sides stay at
    // least minSize. Because CircleShape rounds by half the size, a wider badge becomes a pill.
    Surface(
        modifier = Modifier
            .wrapContentSize()
            .sizeIn(minWidth = minSize, minHeight = minSize)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val x = path.getBounds().center.x - placeable.width / 2
                val y = path.getBounds().center.y - placeable.height / 2
                layout(placeable.width, placeable.height) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(
                    radius = 36.dp,
                    color = rippleColor.colorOrPalette()
                )
            )
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = modifierBorder,
    ) {
        // 2dp inset between the text and the badge edge.
        Box(
            modifier = Modifier.padding(2.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = "$count/$expectedCount",
                color = badge.foregroundColor.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.subtitle2,
                maxLines = 1,
            )
        }
    }
}

@Preview
@Composable
private fun FindAndPickArOverlayCounterBadgePreview() {
    // The default find-and-pick overlay supplies the rejected, completed and partially scanned
    // badge styles.
    val configuration = FindAndPickScanningMode().arOverlay

    // All three badges share this path, so each one positions itself from the same bounds center.
    val p = Path().apply {
        moveTo(200f, 0f)
        moveTo(200f, 220f)
        moveTo(200f, 0f)
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FindAndPickArOverlayStateBadge(
            badge = configuration.badge.rejected,
            path = p,
            icon = painterResource(id = io.gallero.sdk.ui_v2.barcode.common.R.drawable.baseline_close_24)
        )
        FindAndPickArOverlayStateBadge(
            badge = configuration.badge.completed,
            path = p,
            icon = painterResource(id = io.gallero.sdk.ui_v2.barcode.common.R.drawable.ic_retry)
        )
        // Partially scanned style with 5 of 10, rendered as "5/10" at least 48dp plus the stroke
        // width across.
        FindAndPickArOverlayCounterBadge(
            badge = configuration.badge.partiallyScanned,
            path = p,
            count = 5,
            expectedCount = 10
        )
    }
}
