/*
 * Renders a modal bottom sheet that introduces MRZ scanning, with every color, text, image choice
 * and button taken from a MrzScannerIntroScreenConfiguration. The caller owns the visibility flag
 * as a State<Boolean>, and the sheet reads its value on each recomposition, so hiding the sheet
 * means changing that state. Dismissing the sheet and pressing the done button both call the same
 * onIntroDialogDismiss callback. The layout is a fixed header, a scrollable middle and a fixed
 * footer with the button.
 */
package io.gallero.sdk.ui_v2.mrz.components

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
import io.gallero.sdk.ui_v2.mrz.R
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroCustomImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroDefaultImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroNoImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration

/**
 * The flag arrives as State rather than Boolean, so the read of showIntroDialog.value happens
 * inside this composable, and a change to it recomposes the sheet.
 */
@Composable
internal fun MrzIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: MrzScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    // The first positional argument is the current visibility; backgroundColor and the other
    // colors below all go through colorOrPalette() from the configuration.
    GalleroModalBottomSheetDialog(
        showIntroDialog.value,
        backgroundColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(false, true, false, false)
        ) {
            // Draws the sheet's handle row in handlerColor, above the optional title.
            BottomSheetRow(config.handlerColor.colorOrPalette())
            // The divider under the title sits inside this branch, so hiding the title also
            // removes that divider and the list starts right under the handle.
            if (config.title.visible) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    GalleroResponsiveText(
                        Modifier.wrapContentSize(),
                        config.title.textValue(),
                        config.title.color.colorOrPalette(),
                        TextAlign.Center,
                        LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))
            }
            // weight(1f, false) does not force the list to fill the space: it takes its content
            // height up to whatever the header and footer leave, so long content scrolls while the
            // divider and button below stay on screen.
            LazyColumn(
                modifier = Modifier.fillMaxWidth()
                    .weight(1f, false)
                    .padding(horizontal = 16.dp)
            ) {
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Copying the property into a local val lets the when branches smart-cast
                        // it, which is what makes image.uri reachable in the MrzIntroCustomImage
                        // branch.
                        val image = config.image
                        when (image) {
                            is MrzIntroDefaultImage -> {
                                // The built-in drawable is loaded through the same image request
                                // path as a custom URI; heightIn keeps it between 50 and 300 dp,
                                // and ContentScale.Inside only shrinks it, never enlarges it.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.mrz_intro_image)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize().padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }

                            is MrzIntroCustomImage -> {
                                // Until the URI loads, a ColorDrawable filled with the palette
                                // outline color is shown; toArgb converts the Compose color into
                                // the Android int that ColorDrawable needs.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(
                                            ColorDrawable(paletteColor { sbColorOutline }.toArgb())
                                        )
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize().padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }

                            is MrzIntroNoImage -> {}
                        }
                    }
                }
                item {
                    // Both 16 dp spacers are inside this check, so a hidden explanation adds no
                    // empty space under the image.
                    if (config.explanation.visible) {
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                        Text(
                            config.explanation.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                    }
                }
            }
            // Unlike the title divider, this divider above the footer is always drawn, whatever
            // the title and explanation settings are.
            Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The button shows a chevron icon and takes its text and styling from
                // config.doneButton; its click goes to the same callback as dismissing the sheet.
                GalleroButton(
                    Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    config.doneButton,
                    painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}

@Preview
@Composable
private fun PageReorderPreviewPreview() {
    // A GalleroTheme must be provided because the dialog reads LocalGalleroTheme.current for its
    // typography.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {
        // The state is fixed at true so the sheet is open in the preview, with a default
        // configuration and a dismiss callback that does nothing.
        MrzIntroductionDialog(
            remember { mutableStateOf(true) },
            MrzScannerIntroScreenConfiguration(),
            {},
        )
    }
}
