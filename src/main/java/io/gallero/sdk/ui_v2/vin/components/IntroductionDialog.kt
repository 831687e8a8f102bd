/*
 * Renders the VIN scanner introduction as a modal bottom sheet whose look and text come entirely
 * from a VinScannerIntroScreenConfiguration. Top to bottom it holds a handle row, an optional
 * title with a divider, a scrollable area with an optional image and explanation, a divider, and a
 * done button. The caller owns the visibility state: the sheet only reads it, and both dismissing
 * the sheet and pressing the button call the same onIntroDialogDismiss. Colors resolve through
 * colorOrPalette and text styles through localGalleroTheme, so a theme must be provided above this
 * composable.
 */
package io.gallero.sdk.ui_v2.vin.components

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
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.localGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.vin.R
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroCustomImage
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroDefaultImage
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroNoImage
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerIntroScreenConfiguration

/**
 * Because showIntroDialog.value is read inside this function, a change to that state recomposes
 * the sheet and shows or hides it. The function never writes the state, so the sheet stays open
 * until the caller reacts to onIntroDialogDismiss.
 */
@Composable
internal fun VinIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: VinScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        // The Column stacks its children from the top. safeContentArea gets only the second flag
        // set, so one side of the content is inset and the other three are not.
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The handle row comes first and is always drawn, whatever the title's visibility.
            BottomSheetRow(config.handlerColor.colorOrPalette())

            // The title box and the divider under it are controlled together, so hiding the title
            // also removes that divider.
            if (config.title.visible) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        style = localGalleroTheme.current.typography.h3.withShadow(config.title),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // This is a 1dp full-width divider drawn in the configured divider color.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // weight(1f, false) lets the list take at most the height left after the fixed rows,
            // without forcing it to fill that space. With short content the sheet wraps tightly.
            // With long content the list scrolls, and the divider and button below stay on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .padding(horizontal = 16.dp)
            ) {
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // For VinIntroNoImage nothing is drawn, so this item becomes an empty
                        // zero-height box.
                        when (val image = config.image) {
                            is VinIntroNoImage -> {}
                            is VinIntroCustomImage -> {
                                // A custom image loads asynchronously from image.uri. Until it
                                // arrives, a placeholder in the theme's outline color is shown.
                                // ContentScale.Inside only shrinks images, and heightIn keeps the
                                // box between 50dp and 300dp, so a large image is scaled down to
                                // fit that height.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Inside,
                                    modifier = Modifier.fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp)
                                )
                            }
                            is VinIntroDefaultImage -> {
                                // The bundled default drawable goes through the same Coil request
                                // path and size limits as a custom image. It has no placeholder.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.vin_intro_image).build(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Inside,
                                    modifier = Modifier.fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp)
                                )
                            }
                        }
                    }
                }

                item {
                    // When the explanation is hidden, this item emits nothing, including both 16dp
                    // spacers around the text.
                    if (config.explanation.visible) {
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = config.explanation.textValue(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = localGalleroTheme.current.typography.subtitle3.withShadow(
                                config.explanation
                            )
                        )
                        // This trailing spacer keeps 16dp between the explanation and the bottom
                        // edge of the scroll area.
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
            // Unlike the title divider, this one sits outside the list and is always drawn. It
            // separates the scrolling content from the button.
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
                // The button is full width, at least 48dp tall, and shows a chevron icon. Its
                // click runs the same callback as a sheet dismiss, so both paths close the dialog
                // the same way.
                GalleroButton(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config.doneButton,
                    painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }

        }
    }
}

/**
 * The preview shows the sheet in both light and dark modes.
 */
@Preview
@Composable
@PreviewLightDark
private fun PageReorderPreviewPreview() {
    // The dialog reads localGalleroTheme, so the preview has to provide a theme.
    // VinScannerIntroScreenConfiguration() supplies the default image and texts.
    CompositionLocalProvider(localGalleroTheme provides GalleroTheme(Palette())) {
        // The state is remembered as true so the sheet opens in the preview. The empty dismiss
        // lambda means pressing the button there has no effect.
        VinIntroductionDialog(remember { mutableStateOf(true) }, VinScannerIntroScreenConfiguration(), {})
    }
}
