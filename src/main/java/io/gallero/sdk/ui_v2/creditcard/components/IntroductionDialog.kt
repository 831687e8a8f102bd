/*
 * Shows the credit card scanner introduction as a modal bottom sheet, where every color, text and
 * image choice comes from a CreditCardScannerIntroScreenConfiguration. The caller owns visibility
 * through a State<Boolean> and a single dismiss callback. Both the sheet's own dismissal and the
 * done button invoke that callback, so closing the sheet means the caller must set the state to
 * false. Inside the sheet, a handle and an optional title sit on top. A scrollable list holds the
 * hint image and explanation, and a divider plus the done button stay pinned below it.
 */
package io.gallero.sdk.ui_v2.creditcard.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.R
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroCustomImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroOneSideImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroTwoSidesImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNoImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

/**
 * Reads showIntroDialog.value during composition, so changing the state recomposes this function
 * and opens or closes the sheet; nothing here writes the state back.
 */
@Composable
fun CreditCardIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: CreditCardScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {

    // Config colors are resolved through colorOrPalette before use, here for the sheet background
    // and below for the handle, title, dividers and explanation.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {

        // Children stack from the top and start edge; the column sets only its width, leaving the
        // LazyColumn weight below to decide how much of the height scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // Handle
            BottomSheetRow(color = config.handlerColor.colorOrPalette())

            // Title
            if (config.title.visible) {
                // The title block and the divider after it are emitted together, so hiding the
                // title also removes that line, while the divider above the button is
                // unconditional.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Ellipsis truncates title text that overflows; the style is the theme's h3
                    // with the title's shadow settings applied through withShadow.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                Spacer(Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette()))
            }

            // weight(1f, false) lets the list take at most the height left after the handle, title
            // and button row without forcing it to fill that space, so short content keeps the
            // sheet compact and tall content scrolls while the button stays visible.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .padding(horizontal = 16.dp)
            ) {

                // Hint graphics image
                item {
                    // The image sits in its own lazy item, so it scrolls together with the
                    // explanation text.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Each image variant maps to one request; the two bundled drawables load
                        // without a placeholder, while a custom uri shows a solid sbColorOutline
                        // ColorDrawable until Coil finishes loading. The modifier chain applies
                        // 18dp padding outside the 50dp to 300dp height bound, so an image item is
                        // at most 336dp tall, and ContentScale.Inside only shrinks larger images,
                        // never enlarging them. CreditCardNoImage leaves the Box empty.
                        when (val image = config.image) {
                            is CreditCardIntroOneSideImage -> AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(R.drawable.card_front)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp),
                                contentScale = ContentScale.Inside,
                            )
                            is CreditCardIntroTwoSidesImage -> AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(R.drawable.card_front_back)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp),
                                contentScale = ContentScale.Inside,
                            )
                            is CreditCardIntroCustomImage -> AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(image.uri)
                                    .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp),
                                contentScale = ContentScale.Inside,
                            )
                            is CreditCardNoImage -> {}
                        }
                    }
                }

                // Hint text
                item {
                    // When the explanation is hidden this item emits nothing; when shown, 16dp
                    // spacers above and below separate the text from the image and from the
                    // divider under the list.
                    if (config.explanation.visible) {
                        Spacer(
                            Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )

                        // Unlike the centered title, the explanation is start-aligned, uses a
                        // plain Text with no overflow handling, and takes the subtitle3 style with
                        // its own shadow settings.
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = config.explanation.textValue(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )

                        Spacer(
                            Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }

            // This divider sits outside the LazyColumn, so it marks the boundary between the
            // scrolling content and the pinned button row.
            Spacer(Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.dividerColor.colorOrPalette()))

            // Start button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Tapping the button calls the same onIntroDialogDismiss used for sheet dismissal,
                // so the caller cannot tell the two apart; the button's look comes from
                // config.doneButton, with the baseline_chevron_right_24 painter.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    painter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}


/**
 * Renders the sheet opened with default configuration values.
 */
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    // A theme must be provided here because the title and explanation read their typography from
    // LocalGalleroTheme.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {

        // The remembered state starts true, so the sheet is visible in the preview, and the
        // trailing lambda is an empty dismiss callback, so dismissing does nothing here.
        CreditCardIntroductionDialog(
            remember { mutableStateOf(true) },
            CreditCardScannerIntroScreenConfiguration(),
        ) {}
    }
}
