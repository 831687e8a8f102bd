/*
 * Shows an introduction bottom sheet for the text-pattern scanner, built entirely from a
 * TextPatternScannerIntroScreenConfiguration. Top to bottom it stacks a handle row, an optional
 * title with a divider, a scrollable area holding an image and an optional explanation, another
 * divider, and a done button. Visibility is driven by the caller's State<Boolean>. The sheet's own
 * dismissal and the button both call the same onIntroDialogDismiss, so the caller owns the state
 * and must set it to false there for the sheet to close.
 */
package io.gallero.sdk.ui_v2.textpattern.components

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import io.gallero.sdk.ui_v2.textpattern.R
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroAlphabeticField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroCustomImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroGeneralField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroMeterDevice
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroNoImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroShippingContainer
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

/**
 * Reads showIntroDialog.value inside composition, so any change to the state recomposes the sheet.
 * Every colour goes through colorOrPalette(), and the text styles come from
 * LocalGalleroTheme.current, so a theme has to be provided above this call.
 */
@Composable
fun TextPatternIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: TextPatternScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    // Main modal container
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        // Content area, kept clear of the system bars by safeContentArea()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Handler
            BottomSheetRow(color = config.handlerColor.colorOrPalette())

            // Title
            if (config.title.visible) {
                // The title block and its divider are emitted together only when title.visible is
                // true, so hiding the title also removes the line beneath it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Centred h3 text styled with the title's shadow setting; it ellipsizes rather
                    // than wrapping without limit when it cannot fit.
                    GalleroResponsiveText(
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        modifier = Modifier.wrapContentSize()
                    )
                }

                // separatorTitle
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // IMAGE
            val sidePadding = 16.dp
            // weight(1f, fill = false) gives the list only the height left after the handle,
            // title, divider and button are measured, without stretching it when the content is
            // shorter. A long explanation therefore scrolls inside the list and the done button
            // stays on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(weight = 1f, fill = false)
                    .padding(horizontal = sidePadding),
            ) {
                item {
                    // The image box spans the full list width and centres whichever image branch
                    // is chosen; for TextPatternIntroNoImage it stays empty and takes no height.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        val configImage = config.image
                        // Custom images load from a URI, TextPatternIntroNoImage draws nothing,
                        // and every other subtype falls through to a bundled drawable chosen
                        // below.
                        when (configImage) {
                            is TextPatternIntroNoImage -> {
                                // No image is shown
                            }
                            is TextPatternIntroCustomImage ->  {
                                // While the URI loads, or if it never loads, the placeholder is a
                                // flat ColorDrawable in the palette's sbColorOutline colour
                                // converted to ARGB.
                                val request = ImageRequest.Builder(LocalContext.current)
                                    .data(configImage.uri)
                                    .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                    .build()

                                // Lazy list items have unbounded height, so heightIn is what caps
                                // the image. Because the padding comes before it, the 50–300 dp
                                // range applies inside the 18 dp inset, so the item can reach 300
                                // + 2 × 18 = 336 dp. ContentScale.Inside only shrinks and never
                                // enlarges the picture.
                                AsyncImage(
                                    model = request,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }
                            else -> {
                                // Maps each known preset subtype to its bundled drawable. Any
                                // other subtype that reaches this branch shows the general-text
                                // image instead of nothing.
                                val defaultImage = when (configImage) {
                                    is TextPatternIntroShippingContainer -> R.drawable.shipping_container_intro_image
                                    is TextPatternIntroAlphabeticField   -> R.drawable.alphabetic_text_intro_image
                                    is TextPatternIntroGeneralField      -> R.drawable.general_text_intro_image
                                    is TextPatternIntroMeterDevice       -> R.drawable.meter_device_intro_image
                                    else                                 -> R.drawable.general_text_intro_image // Fallback
                                }

                                // Coil accepts a drawable resource id as data, so bundled images
                                // take the same AsyncImage path as custom URIs, but no placeholder
                                // is set here.
                                val request = ImageRequest.Builder(LocalContext.current)
                                    .data(defaultImage)
                                    .build()

                                // Sized exactly like the custom-image branch, so switching between
                                // a preset and a custom image keeps the same bounds.
                                AsyncImage(
                                    model = request,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }
                        }
                    }
                }

                // Both 16 dp spacers sit inside the visibility check, so a hidden explanation
                // leaves no gap below the image.
                item{
                    // Explanation
                    if (config.explanation.visible) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(16.dp)
                        )
                        // Full-width, start-aligned text in the subtitle3 style with the
                        // explanation's shadow setting; it has no overflow limit because the
                        // enclosing list scrolls.
                        Text(
                            modifier = Modifier
                                .fillMaxWidth(),
                            text = config.explanation.textValue(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(16.dp)
                        )
                    }
                }
            }

            // separatorButton
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(config.dividerColor.colorOrPalette())
            )

            // Sits outside the weighted list, so the button is measured first and always keeps its
            // 20 dp vertical padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // Label and styling come from config.doneButton, with a trailing chevron icon.
                // Clicking it runs the same callback as dismissing the sheet.
                GalleroButton(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    config = config.doneButton,
                    painter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}

/**
 * Previews the dialog with a default configuration over a grey backdrop.
 */
@Preview(showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    // The text styles in the dialog read LocalGalleroTheme.current, so the preview has to provide
    // a theme.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Gray),
            contentAlignment = Alignment.Center
        ) {
            // The state starts false and is set to true only once the first composition has run.
            // The dialog therefore moves from hidden to shown, as it would in the app, instead of
            // being composed already open.
            val showDialog = remember { mutableStateOf(false) }
            LaunchedEffect(Unit) {
                showDialog.value = true
            }
            // The dismiss lambda resets the preview's own state, which closes the sheet through
            // the same showIntroDialog path used in the app.
            TextPatternIntroductionDialog(
                showIntroDialog = showDialog,
                config = TextPatternScannerIntroScreenConfiguration(),
                onIntroDialogDismiss = { showDialog.value = false },

                )
        }
    }
}
