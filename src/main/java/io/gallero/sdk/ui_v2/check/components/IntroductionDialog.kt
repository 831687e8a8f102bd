/*
 * Shows the check-scanning introduction as a modal bottom sheet whose content comes entirely from
 * a CheckScannerIntroScreenConfiguration. From top to bottom it draws a handle row, an optional
 * title with a divider, a scrollable area with an image and an optional explanation, a fixed
 * divider, and a done button. The sheet is visible while the passed Boolean state is true, and the
 * composable never changes that state itself. Both the sheet's own dismissal and the button call
 * the same callback, so the sheet closes only when the caller updates the state from that
 * callback.
 */
package io.gallero.sdk.ui_v2.check.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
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
import io.gallero.sdk.ui_v2.check.R
import io.gallero.sdk.ui_v2.check.configuration.CheckIntroCustomImage
import io.gallero.sdk.ui_v2.check.configuration.CheckIntroDefaultImage
import io.gallero.sdk.ui_v2.check.configuration.CheckNoImage
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerIntroScreenConfiguration
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Reading state.value inside this composable subscribes it to that State, so changing the value
 * recomposes the sheet and shows or hides it.
 */
@Composable
fun CheckIntroductionDialog(
    state: State<Boolean>,
    config: CheckScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    GalleroModalBottomSheetDialog(
        showDialog = state.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        Column(
            Modifier.fillMaxWidth().safeContentArea(false, true, false, false)
        ) {
            //Row line indicator
            BottomSheetRow(config.handlerColor.colorOrPalette())

            // Hiding the title also removes its divider, so the scrollable content then starts
            // right below the handle row.
            if (config.title.visible) {
                //Title
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal= 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Long titles are cut off with an ellipsis instead of pushing the content and
                    // button further down.
                    GalleroResponsiveText(
                            modifier = Modifier.wrapContentSize(),
                            text = config.title.textValue(),
                            color = config.title.color.colorOrPalette(),
                            textAlign = TextAlign.Center,
                            style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                            overflow = TextOverflow.Ellipsis
                        )
                }
                Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))
            }

            //Image and explanation centered content area
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .padding(horizontal= 16.dp)
            ) {

                // The enclosing LazyColumn uses weight(1f, false), so it is only as tall as its
                // items but can shrink and scroll when space is tight. That keeps the divider and
                // done button below it on screen.
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The when covers each image kind shown here, and CheckNoImage draws
                        // nothing, leaving an empty box. Both image branches keep height between
                        // 50 and 300 dp, and ContentScale.Inside only shrinks an image, never
                        // enlarges it. For example, a 1000 px tall source is scaled down to fit
                        // within 300 dp. The custom branch loads image.uri through Coil and shows
                        // a flat outline-coloured placeholder until the image is ready. The
                        // default branch loads a bundled drawable.
                        when (val image = config.image) {
                            is CheckIntroDefaultImage -> AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(R.drawable.check_intro_image)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp),
                                contentScale = ContentScale.Inside
                            )

                            is CheckIntroCustomImage -> AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(image.uri)
                                    .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(18.dp)
                                    .heightIn(min = 50.dp, max = 300.dp),
                                contentScale = ContentScale.Inside
                            )

                            is CheckNoImage -> Unit
                        }
                    }
                }

                //Multiline explanation box
                item {
                    // This one value spaces the explanation equally above and below, separating it
                    // from the image and from the bottom divider.
                    val padding = 16.dp

                    // When the explanation is hidden, this item contributes nothing, not even its
                    // spacers, so the image sits directly above the divider.
                    if (config.explanation.visible) {
                        Spacer(Modifier.height(padding).fillMaxWidth())
                        Text(
                            text = config.explanation.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        Spacer(Modifier.height(padding).fillMaxWidth())
                    }
                }
            }

            // This divider is always drawn, unlike the title divider, so the button area stays
            // visually separated even with no title or explanation.
            Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))

            //Button area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The button receives the same callback as the sheet's onDismiss, so tapping it
                // and dismissing the sheet directly have the same effect for the caller.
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
 * The preview shows the dialog on a white background using the default configuration.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFFFF,
)
@Composable
private fun PageReorderPreviewPreview() {
    // A theme must be provided here because the dialog reads LocalGalleroTheme.current for its
    // typography.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(Palette())
    ) {
        // The remembered state is always true, so the sheet is shown in the preview. The empty
        // trailing lambda is the dismiss callback, so tapping the button or dismissing the sheet
        // leaves the state unchanged.
        CheckIntroductionDialog(
            remember { mutableStateOf(true) },
            CheckScannerIntroScreenConfiguration(),
        ) {}
    }
}
