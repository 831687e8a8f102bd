/*
 * Renders the single-scan barcode result card in Compose in three states: loading, error and the
 * scanned result. Each public entry point hands its own top and bottom composables, a divider
 * colour and two button configurations to one shared skeleton. The skeleton clips the whole card
 * to rounded corners and pads the top area. Below that it adds a 1dp divider and a fixed-height
 * bottom zone unless that state allows hiding and both buttons are invisible. Private preview
 * functions render each state with default or tweaked configurations.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.R as BarcodeR
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemErrorState
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

private const val dialogSubtitleMaxLines = 5
private const val dialogTitleMaxLines = 2
private val dialogPadding = 16.dp
private val imageSize = 70.dp
private val imageMargin = 16.dp
/**
 * The bottom zone gets 16dp padding on every side inside this fixed height, so its content area is
 * 72 − 2×16 = 40dp tall.
 */
private val bottomZoneHeight = 72.dp
private val bottomZoneDividerHeight = 1.dp
private val placeholderHeaderTextHeight = 22.dp
private val placeholderHeaderTextSpacer = 4.dp
private val placeholderTextHeight = 16.dp
private val titleSubtitleSpacer = 6.dp
private val progressSize = 21.dp
private val progressPadding = 6.dp
private val buttonSpacer = 8.dp

/**
 * One shape is shared by the card clip, the barcode image, the fallback box and every shimmer
 * placeholder, so all corners use the same radius.
 */
private val roundedCornersShape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)

/**
 * Loading state: a shimmer placeholder on top and a spinner with an optional message below.
 * Because hiding is disabled, the button configurations passed in never change the layout, and the
 * bottom zone always shows. The divider and buttons are read from useCase.barcodeInfoMapping,
 * while config supplies only the loading message.
 */
@Composable
fun BarcodeInfoDialogLoading(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    useCase: SingleScanningMode,
) {
    return BarcodeInfoDialogSkeleton(
        modifier = modifier,
        dividerColor = useCase.barcodeInfoMapping.dividerColor,
        cancelButton = useCase.barcodeInfoMapping.errorState.cancelButton,
        actionButton = useCase.barcodeInfoMapping.errorState.retryButton,
        topContent = { ProgressTop(it) },
        bottomContent = { ProgressBottom(it, config) },
        hideBottomWhenNoButtonsVisible = false
    )
}

/**
 * Error state: the centred error title and subtitle on top, and discard and retry buttons below.
 * If both error buttons are invisible, the divider and bottom zone are left out.
 */
@Composable
fun BarcodeInfoDialogError(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    discardClick: () -> Unit,
    retryClick: () -> Unit,
) {
    return BarcodeInfoDialogSkeleton(
        modifier = modifier,
        dividerColor = config.dividerColor,
        cancelButton = config.errorState.cancelButton,
        actionButton = config.errorState.retryButton,
        topContent = { ErrorTop(it, config) },
        bottomContent = { ErrorBottom(it, config.errorState, discardClick, retryClick) },
        hideBottomWhenNoButtonsVisible = true
    )
}

/**
 * Result state: the barcode image, title and subtitle on top, and cancel and submit buttons below.
 * The bottom zone is dropped only when both buttons are invisible, so hiding just one keeps the
 * divider and zone.
 */
@Composable
fun BarcodeInfoDialog(
    modifier: Modifier = Modifier.fillMaxWidth(),
    useCase: SingleScanningMode,
    data: BarcodeFormattedData,
    closeClick: () -> Unit,
    submitClick: () -> Unit,
) {
    return BarcodeInfoDialogSkeleton(
        modifier = modifier,
        dividerColor = useCase.dividerColor,
        cancelButton = useCase.cancelButton,
        actionButton = useCase.submitButton,
        topContent = { TopBarcodeInfo(it, useCase, data) },
        bottomContent = { BottomBarcodeInfo(it, useCase, closeClick, submitClick) },
        hideBottomWhenNoButtonsVisible = true
    )
}

/**
 * Lays the optional image and a fixed gap to the left of a text column that fills the remaining
 * width.
 */
@Composable
private fun TopBarcodeInfo(
    modifier: Modifier,
    mode: SingleScanningMode,
    data: BarcodeFormattedData,
) {
    // Emits the content plus a 16dp gap only when the image is enabled. The unconditional
    // imageMargin that follows makes the image-to-text gap 16 + 16 = 32dp, or 16dp from the left
    // padding when the image is hidden.
    @Composable
    fun OrSpacer(content: @Composable () -> Unit) {
        if (mode.barcodeImageVisible) {
            content()
            Spacer(Modifier.width(16.dp))
        }
    }

    @Composable
    fun BarcodeImage() {

        // Picks one of three renderings. A non-null, non-empty string other than the
        // "BARCODE_IMAGE" marker loads through Coil. The marker together with a bitmap draws that
        // bitmap. Anything else, including the marker with a null bitmap, shows an empty
        // surface-coloured box of the same 70dp size.
        val barcodeImage = data.barcodeImage

        // online image
        if (!barcodeImage.isNullOrEmpty() && barcodeImage != "BARCODE_IMAGE") {
            // While the request is in flight, Coil shows a flat drawable in the outline palette
            // colour at 90% alpha, converted to an ARGB int as ColorDrawable requires.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(data.barcodeImage)
                    .placeholder(ColorDrawable(paletteColor { sbColorOutline }.copy(alpha = 0.9f).toArgb())).build(),
                contentDescription = null,
                modifier = Modifier
                    .size(imageSize)
                    .clip(roundedCornersShape),
                contentScale = ContentScale.Fit
            )

            // offline image generated with barcode
        } else if (data.barcodeImage == "BARCODE_IMAGE" && data.barcodeImageBitmap != null) {
            // The branch condition has just checked the bitmap for null before this assertion.
            val imageBitmap = data.barcodeImageBitmap!!.asImageBitmap()
            Image(
                bitmap = imageBitmap,
                contentDescription = null,
                modifier = Modifier
                    .size(imageSize)
                    .clip(roundedCornersShape),
                contentScale = ContentScale.Fit
            )
        } else Box(
            Modifier
                .size(imageSize)
                .clip(roundedCornersShape)
                .background(paletteColor { sbColorSurfaceLow }, roundedCornersShape)
        )
    }
    // Titles longer than two lines are cut with an ellipsis. The colour and shadow come from the
    // mode's title configuration.
    @Composable
    fun Title() {
        Text(
            text = data.title,
            color = mode.barcodeTitle.color.colorOrPalette(),
            overflow = TextOverflow.Ellipsis,
            maxLines = dialogTitleMaxLines,
            style = LocalGalleroTheme.current.typography.subtitle2.withShadow(mode.barcodeTitle)
        )
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top
    ) {
        OrSpacer { BarcodeImage() }
        Spacer(Modifier.width(imageMargin))
        // Weight 1f gives the text whatever width the image and gaps leave, so long text wraps and
        // ellipsizes instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            if (mode.barcodeTitle.visible) {
                Title()
            }
            // The 6dp spacer belongs to the subtitle, so a hidden subtitle leaves no trailing gap.
            // A subtitle shown without a title starts 6dp below the top padding.
            if (mode.barcodeSubtitle.visible) {
                Spacer(Modifier.height(titleSubtitleSpacer))
                Text(
                    text = data.subtitle,
                    color = mode.barcodeSubtitle.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = dialogSubtitleMaxLines,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(mode.barcodeSubtitle)
                )
            }
        }
    }
}

/**
 * Splits the bottom zone into two equal-weight buttons around an 8dp spacer. Each button takes
 * half of the width left after the spacer.
 */
@Composable
private fun BottomBarcodeInfo(
    modifier: Modifier,
    mode: SingleScanningMode,
    closeClick: () -> Unit,
    submitClick: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            Modifier
                .weight(1f)
                .height(48.dp),
            config = mode.cancelButton,
            onClick = closeClick
        )
        Spacer(Modifier.width(buttonSpacer))
        GalleroButton(
            Modifier
                .weight(1f)
                .height(48.dp),
            config = mode.submitButton,
            onClick = submitClick
        )
    }
}

/**
 * Centres the error title and subtitle, each ellipsized at its own line limit and styled from the
 * error state configuration.
 */
@Composable
private fun ErrorTop(
    modifier: Modifier,
    mapping: BarcodeInfoMapping,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (mapping.errorState.title.visible) {
            Text(
                text = mapping.errorState.title.textValue(),
                color = mapping.errorState.title.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogTitleMaxLines,
                textAlign = TextAlign.Center,
                style = LocalGalleroTheme.current.typography.subtitle2.withShadow(mapping.errorState.title)
            )
        }
        // This spacer sits outside both visibility checks, so the 6dp gap remains even when the
        // title or the subtitle is hidden.
        Spacer(Modifier.height(titleSubtitleSpacer))
        if (mapping.errorState.subtitle.visible) {
            Text(
                text = mapping.errorState.subtitle.textValue(),
                color = mapping.errorState.subtitle.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogSubtitleMaxLines,
                textAlign = TextAlign.Center,
                style = LocalGalleroTheme.current.typography.body2.withShadow(mapping.errorState.subtitle)
            )
        }
    }
}

/**
 * Draws a shimmer skeleton that mirrors the result layout. It has a 70dp square where the image
 * goes, two full-width 22dp bars for the title and a 16dp bar at 30% width for the subtitle. All
 * of them share one animated brush in the outline colour.
 */
@Composable
internal fun ProgressTop(
    modifier: Modifier,
) = ShimmerAnimation(paletteColor { sbColorOutline }) { brush ->
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(imageSize)
                .clip(roundedCornersShape)
                .background(brush)
        )
        Spacer(Modifier.width(imageMargin))
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(placeholderHeaderTextHeight)
                    .clip(roundedCornersShape)
                    .background(brush)
            )
            Spacer(Modifier.height(placeholderHeaderTextSpacer))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(placeholderHeaderTextHeight)
                    .clip(roundedCornersShape)
                    .background(brush)
            )
            Spacer(Modifier.height(titleSubtitleSpacer))
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .height(placeholderTextHeight)
                    .clip(roundedCornersShape)
                    .background(brush)
            )
        }
    }
}

/**
 * The spinner is always drawn and takes the loading message's colour even when the message itself
 * is hidden. In that case no spacer is added, so the spinner sits alone in the centre.
 */
@Composable
private fun ProgressBottom(
    modifier: Modifier,
    mapping: BarcodeInfoMapping,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(progressSize),
            color = mapping.loadingMessage.color.colorOrPalette()
        )
        // The message is capped at two lines and ellipsized beyond that.
        if (mapping.loadingMessage.visible) {
            Spacer(Modifier.width(progressPadding))
            Text(
                text = mapping.loadingMessage.textValue(),
                color = mapping.loadingMessage.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = LocalGalleroTheme.current.typography.body1.withShadow(mapping.loadingMessage)
            )
        }
    }
}

/**
 * Same two-button split as the result state, except that the retry button also shows the retry
 * icon drawable.
 */
@Composable
private fun ErrorBottom(
    modifier: Modifier,
    state: BarcodeItemErrorState,
    discardClick: () -> Unit,
    retryClick: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        GalleroButton(
            Modifier
                .weight(1f)
                .height(48.dp),
            config = state.cancelButton,
            onClick = discardClick
        )
        Spacer(Modifier.width(buttonSpacer))
        GalleroButton(
            Modifier
                .weight(1f)
                .height(48.dp),
            painter = painterResource(BarcodeR.drawable.ic_retry),
            config = state.retryButton,
            onClick = retryClick
        )
    }
}

/**
 * Shared frame for all three states. topContent receives a full-width modifier with 16dp padding.
 * bottomContent receives the fixed-height modifier, and each caller's lambda applies it to its own
 * row.
 */
@Composable
private fun BarcodeInfoDialogSkeleton(
    modifier: Modifier = Modifier.fillMaxWidth(),
    dividerColor: GalleroColor,
    cancelButton: ButtonConfiguration,
    actionButton: ButtonConfiguration,
    topContent: @Composable (Modifier) -> Unit,
    bottomContent: @Composable (Modifier) -> Unit,
    hideBottomWhenNoButtonsVisible: Boolean = false,
) {
    // Clipping the caller's modifier makes both the top area and the bottom zone respect the
    // rounded corners.
    Column(
        modifier = modifier.clip(roundedCornersShape)
    ) {
        topContent(
            Modifier
                .fillMaxWidth()
                .padding(dialogPadding)
        )
        // The bottom zone is only dropped when requested and both buttons are hidden
        if (!hideBottomWhenNoButtonsVisible || cancelButton.visible || actionButton.visible) {
            // The divider is a 1dp spacer filled with the divider colour, drawn only when the
            // bottom zone is drawn.
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(bottomZoneDividerHeight)
                    .background(dividerColor.colorOrPalette())
            )
            bottomContent(
                Modifier
                    .height(bottomZoneHeight)
                    .fillMaxWidth()
                    .padding(dialogPadding)
            )
        }
    }
}

/**
 * Preview data. Its image field is an online address, so previews take the Coil branch, and the
 * bitmap is null.
 */
private val barcodeFormattedData = BarcodeFormattedData(
    "uid",
    "Very important barcode",
    "Some not very long barcode text",
    "https://www.google.com/images/branding/googlelogo/1x/googlelogo_color_272x92dp.png",
    null
)

@Composable
private fun BarcodeInfoDialogLoadingPreview() {
    Box(
        modifier = Modifier.background(Color.White)
    ) {
        // The as cast throws ClassCastException if the default screen configuration's use case is
        // not a SingleScanningMode.
        BarcodeInfoDialogLoading(
            config = (BarcodeScannerScreenConfiguration().useCase as SingleScanningMode).barcodeInfoMapping,
            useCase = SingleScanningMode(),
        )
    }
}

@Composable
private fun BarcodeInfoDialogPreview() {
    Box(
        modifier = Modifier.background(Color.White)
    ) {
        // Uses a fresh default SingleScanningMode, so the buttons keep their default visibility.
        BarcodeInfoDialog(
            useCase = SingleScanningMode(),
            data = barcodeFormattedData,
            closeClick = { },
            submitClick = { },
        )
    }
}

@Composable
private fun BarcodeInfoDialogErrorPreview() {
    val configuration = BarcodeScannerScreenConfiguration()
    Box(
        modifier = Modifier.background(Color.White)
    ) {
        // Reads the error mapping from a default screen configuration through the same cast as the
        // loading preview.
        BarcodeInfoDialogError(
            config = (configuration.useCase as SingleScanningMode).barcodeInfoMapping,
            discardClick = { },
            retryClick = { }
        )
    }
}

@Composable
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(
        modifier = Modifier.background(Color.White)
    ) {
        BarcodeInfoDialog(
            useCase = SingleScanningMode().apply {
                submitButton.visible = true
                cancelButton.visible = false
            },
            data = barcodeFormattedData,
            closeClick = { },
            submitClick = { },
        )
    }
}

@Composable
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(
        modifier = Modifier.background(Color.White)
    ) {
        BarcodeInfoDialog(
            useCase = SingleScanningMode().apply {
                submitButton.visible = false
                cancelButton.visible = false
            },
            data = barcodeFormattedData,
            closeClick = { },
            submitClick = { },
        )
    }
}
