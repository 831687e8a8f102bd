/*
 * Shows the document camera's introduction as a modal bottom sheet, built entirely from an
 * IntroductionScreenConfiguration. The sheet is shown while the passed State holds true, and both
 * a sheet dismissal and a tap on the top-bar done button call the same dismiss callback. From top
 * to bottom there is a handle row, then a header whose centered title is pushed left, away from
 * the done button, using widths measured after layout. Below that come a divider and a scrollable
 * list with an optional subtitle and one entry per configured item. Each entry shows a custom
 * image from a URI, a bundled drawable chosen by image type, or no image, followed by optional
 * text.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CheckIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CreditCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CustomImage
import io.gallero.sdk.ui_v2.document.configuration.DocumentIntroImage
import io.gallero.sdk.ui_v2.document.configuration.IdCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration
import io.gallero.sdk.ui_v2.document.configuration.MedicalCertificateIntroImage
import io.gallero.sdk.ui_v2.document.configuration.NoIntroImage
import io.gallero.sdk.ui_v2.document.configuration.ReceiptsIntroImage
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * The State is read inside composition rather than passed as a plain Boolean, so the sheet opens
 * or closes whenever the caller changes it. Nothing in this function writes that state back, so
 * onIntroDialogDismiss must set it to false for the sheet to close.
 */
@Composable
internal fun CameraIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: IntroductionScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        skipPartiallyExpanded = true,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Handle row at the top of the sheet, colored by the configured handler color.
            BottomSheetRow(color = config.handlerColor.colorOrPalette())

            // maxWidth in this scope is the header width left after the 16dp horizontal padding;
            // the title's width cap and its shift are both worked out from it.
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp).padding(horizontal = 16.dp),
            ) {

                val maxWidth = maxWidth
                // Layout coordinates report sizes in pixels, so density converts them to dp before
                // they are compared with maxWidth.
                val density = LocalDensity.current

                // Both widths start at 0dp and are only filled in by onGloballyPositioned after
                // the first layout. The first frame therefore places the title as if there were no
                // button, and writing these states triggers a recomposition that corrects the
                // title's width cap and offset.
                var buttonSize by remember { mutableStateOf(0.dp) }
                var textSize by remember { mutableStateOf(0.dp) }

                if (config.title.visible) {
                    // Example: with maxWidth 360dp, a 100dp button and a 200dp title, the cap is
                    // 360-100-8 = 252dp. The centered title starts at (360-200)/2 = 80dp, so the
                    // shift is 8+100-80 = 28dp, which moves its right edge to 252dp, 8dp clear of
                    // the button. A 100dp title gives 8+100-130 = -22, which max clamps to 0, so
                    // the title stays centered.
                    GalleroResponsiveText(
                        modifier = Modifier
                            .widthIn(max = maxWidth - buttonSize - 8.dp)
                            .align(Alignment.Center)
                            .onGloballyPositioned { layoutCoordinates ->
                                textSize = with(density) { layoutCoordinates.size.width.toDp() }
                            }
                            // Shift the centered title left so it does not run under the done button
                            .offset(
                                x = -max(0.dp, 8.dp + buttonSize - (maxWidth - textSize) / 2)
                            ),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // The button is pinned to the end of the header and capped at 110dp wide. Its
                // measured width feeds the title's cap and offset above. Horizontal content
                // padding is cut to 4dp while the default top and bottom padding is kept.
                GalleroButton(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .widthIn(max = 110.dp)
                        .align(Alignment.CenterEnd)
                        .onGloballyPositioned { layoutCoordinates ->
                            buttonSize = with(density) { layoutCoordinates.size.width.toDp() }
                        },
                    config = config.topBarDoneButton,
                    contentPadding = PaddingValues(
                        start = 4.dp,
                        top = ButtonDefaults.ContentPadding.calculateTopPadding(),
                        end = 4.dp,
                        bottom = ButtonDefaults.ContentPadding.calculateBottomPadding()
                    ),
                    onClick = onIntroDialogDismiss,
                )
            }

            // 1dp-high full-width spacer filled with the divider color, separating the header from
            // the list.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )

            // weight(1f, fill = false) lets the list take at most the height left in the Column,
            // so it scrolls when its content is taller. It does not force that height, so a short
            // list keeps the sheet only as tall as its content.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(
                        start = 24.dp,
                        top = 16.dp,
                        end = 24.dp,
                        bottom = 16.dp
                    ),
            ) {
                // The subtitle and the 16dp gap after it are separate lazy items, and both are
                // left out when the subtitle is hidden.
                if (config.subtitle.visible) {
                    item {
                        Text(
                            text = config.subtitle.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.subtitle.color.colorOrPalette(),
                            textAlign = TextAlign.Center,
                            style = LocalGalleroTheme.current.typography.h2.withShadow(config.subtitle),
                        )
                    }

                    item {
                        Spacer(
                            modifier = Modifier.height(16.dp),
                        )
                    }
                }

                // Each configured item becomes one lazy item holding its image branch and its
                // text. A NoIntroImage renders nothing for the image, so only the text, if
                // visible, appears.
                items(config.items) { item ->
                    when (val image = item.image) {
                        is NoIntroImage -> {

                        }
                        is CustomImage -> {
                            // Custom images load from image.uri, and a flat outline-colored
                            // placeholder is shown while loading. Height is held between 50dp and
                            // 300dp, and FillWidth scales the image to the available width. The
                            // clip comes after the 18dp padding, so the rounded corners sit on the
                            // image itself.
                            AsyncImage(
                                model =
                                    ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                contentDescription = null,
                                modifier =
                                    Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(50.dp, 300.dp)
                                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                                contentScale = ContentScale.FillWidth,
                            )

                            Spacer(
                                modifier = Modifier.height(16.dp).fillMaxWidth()
                            )
                        }
                        else -> {
                            // Maps each built-in image type to its bundled drawable; any other
                            // type falls back to the generic placeholder_img. This local shadows
                            // the outer image value, so .data(image) below receives a resource id,
                            // not the config object.
                            val image =
                                when (image) {
                                    is CheckIntroImage -> R.drawable.check_placeholder_img
                                    is CreditCardIntroImage -> R.drawable.creditcards_placeholder_img
                                    is DocumentIntroImage -> R.drawable.documents_placeholder_img
                                    is IdCardIntroImage -> R.drawable.idcards_placeholder_img
                                    is MedicalCertificateIntroImage -> R.drawable.medicalcerts_placeholder_img
                                    is ReceiptsIntroImage -> R.drawable.receipts_placeholder_img
                                    else -> R.drawable.placeholder_img
                                }

                            // The outer Box clips the full-width area, padding included, to
                            // rounded corners. In the custom-image branch the clip sits inside the
                            // padding instead.
                            Box(
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                            ) {
                                // ContentScale.Inside only scales a drawable down to fit, never
                                // up, so a small bundled image keeps its size, centered, within
                                // the 50–300dp height range.
                                AsyncImage(
                                    model =
                                        ImageRequest.Builder(LocalContext.current)
                                            .data(image)
                                            .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                            .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(50.dp, 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }

                            Spacer(
                                modifier = Modifier.height(16.dp).fillMaxWidth()
                            )
                        }
                    }

                    // When the item's text is hidden, both the text and its 4dp gap are skipped,
                    // so the next item's image follows straight on.
                    if (item.text.visible) {
                        Text(
                            text = item.text.textValue(),
                            color = item.text.color.colorOrPalette(),
                            style =
                                LocalGalleroTheme.current.typography.subtitle3.withShadow(
                                    item.text,
                                ),
                        )

                        Spacer(
                            modifier = Modifier.height(4.dp).fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Design-time preview with the default configuration and a state that is already true, so the
 * sheet renders open.
 */
@Composable
@Preview(showBackground = true)
private fun PageReorderPreviewPreview() {
    GalleroDocumentPreview {
        CameraIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = IntroductionScreenConfiguration(),
            onIntroDialogDismiss = {},
        )
    }
}
