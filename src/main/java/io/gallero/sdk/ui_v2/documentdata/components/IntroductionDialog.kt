/*
 * Shows an introduction for document data extraction as a modal bottom sheet whose look and
 * content come from one configuration object. The caller owns visibility through a Boolean state
 * and gets one dismiss callback, used both when the sheet is dismissed and when the done button is
 * tapped. Inside, a fixed header (handle row, optional title and divider) sits above a scrollable
 * area holding the image and the explanation. Below that come a divider and the done button. Every
 * color is resolved through colorOrPalette, so configured values or palette defaults apply the
 * same way.
 */
package io.gallero.sdk.ui_v2.documentdata.components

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
import io.gallero.sdk.ui_v2.documentdata.R
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorIntroScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroCustomImage
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroDefaultImage
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroNoImage

/**
 * The dialog never hides itself; the caller must set the state to false in onIntroDialogDismiss,
 * or the sheet stays requested after the button or a dismiss gesture.
 */
@Composable
internal fun DocumentDataExtractorIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: DocumentDataExtractorIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    // Reading showIntroDialog.value here subscribes this composition to the state, so a change in
    // the caller's flag recomposes the sheet with the new visibility.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The handle row is drawn even when the title is hidden, so the sheet always has a top
            // element.
            BottomSheetRow(color = config.handlerColor.colorOrPalette())

            // One flag gates both the title box and the divider under it, so hiding the title also
            // removes that divider rather than leaving a stray line.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The title uses the theme's h3 style plus the shadow settings taken from the
                    // title config, and it ends with an ellipsis when it cannot fit.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // weight(1f, fill = false) lets the list take only the height it needs, capped at what
            // remains after the unweighted header, divider and button are measured. A long
            // explanation then scrolls instead of pushing the done button off the sheet.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp)
            ) {

                // This item is emitted for every image kind. For DocumentDataIntroNoImage it is an
                // empty Box, so it takes no visible space.
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The image kind picks the source: a bundled drawable, a caller-supplied
                        // uri, or nothing.
                        when (val image = config.image) {
                            is DocumentDataIntroDefaultImage -> {
                                // The bundled card image goes through Coil like the custom one.
                                // heightIn bounds it between 50 and 300 dp, and
                                // ContentScale.Inside only shrinks the image, so a small drawable
                                // is never enlarged.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.id_card_front)
                                        .build(),
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                    contentDescription = null
                                )
                            }

                            is DocumentDataIntroCustomImage -> {
                                // While the uri loads, a ColorDrawable filled with the palette's
                                // outline color fills the slot. toArgb turns the Compose Color
                                // into the Android int that ColorDrawable expects.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                    contentDescription = null
                                )
                            }

                            is DocumentDataIntroNoImage -> Unit
                        }
                    }
                }
                // Both 16 dp spacers sit inside the visibility check, so a hidden explanation
                // leaves no empty gap above the bottom divider.
                item {
                    if (config.explanation.visible) {
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                        // Text is aligned to the start, unlike the centered title, and takes the
                        // theme's subtitle3 style with shadow from the explanation config.
                        Text(
                            text = config.explanation.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
            // Unlike the title divider, this one is always drawn and separates the scrollable area
            // from the button.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The done button calls the same callback as a sheet dismissal, so both ways of
                // closing look identical to the caller. Its text and colors come from
                // config.doneButton, with a chevron icon.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    painter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }
        }
    }
}


/**
 * Provides a theme built from a default Palette and renders an empty content block.
 */
@Composable
private fun PageReorderPreviewPreview() {
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(Palette()),
        content = {

        }
    )

}
