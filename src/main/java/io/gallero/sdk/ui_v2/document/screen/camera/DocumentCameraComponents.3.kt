package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.camera.AnimationPreviewRectName
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.NoButtonMode
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import io.gallero.sdk.ui_v2.document.configuration.TextButtonMode
import io.gallero.sdk.ui_v2.document.configuration.TextWithBadgeButtonMode

/**
 * Draws the page preview button in the mode chosen by config and records its window bounds under
 * AnimationPreviewRectName in the animation metadata.
 */
@Composable
private fun PagePreview(
    modifier: Modifier,
    config: PreviewButton,
    uri: Uri?,
    pagesCount: Int,
    showPageCounter: Boolean,
    enabled: Boolean = true,
    onClicked: () -> Unit
) {
    val animationMetadata = LocalAnimationMetadata.current

    // Each mode records the rect exactly once. Non-thumbnail modes record the whole box, including
    // the empty box of NoButtonMode. PagePreviewMode records only the thumbnail, so the badge is
    // left out of the rect.
    val boxModifier = if (config !is PagePreviewMode) {
        modifier.onGloballyPositioned {
            animationMetadata[AnimationPreviewRectName] = it.boundsInWindow()
        }
    } else {
        modifier
    }

    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.CenterEnd,
    ) {
        when (config) {
            is TextButtonMode -> {
                val a11Description = config.accessibilityDescription.textValue()
                val text = config.style.text.textValue()
                // The text is a format string filled with the page count, e.g. "%d pages" with 3
                // gives "3 pages". The effect below reformats whenever pagesCount changes.
                // String.format uses the default locale.
                val formattedString = remember { mutableStateOf(String.format(text, pagesCount)) }
                LaunchedEffect(key1 = pagesCount) {
                    formattedString.value = String.format(text, pagesCount)
                }
                TextButton(
                    onClick = onClicked,
                    modifier = Modifier
                        .semantics {
                            contentDescription = a11Description
                            role = Role.Button
                        },
                    enabled = enabled,
                    contentPadding = PaddingValues(4.dp, 8.dp)
                ) {
                    Text(
                        text = formattedString.value,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.body2.copy(
                            color = config.style.color.colorOrPalette()
                        )
                    )
                }
            }
            is TextWithBadgeButtonMode -> {
                val a11yDescription = config.accessibilityDescription.textValue()
                val text = config.text.text.textValue()
                val formattedString = remember { mutableStateOf(String.format(text, pagesCount)) }
                LaunchedEffect(key1 = pagesCount) {
                    formattedString.value = String.format(text, pagesCount)
                }
                TextButton(
                    onClick = onClicked,
                    modifier = Modifier
                        .semantics {
                            contentDescription = a11yDescription
                            role = Role.Button
                        },
                    enabled = enabled,
                    colors = ButtonDefaults.textButtonColors(),
                    contentPadding = PaddingValues(4.dp, 8.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The spacer stays even when the badge is hidden, so the label always sits
                        // 8 dp below the top edge.
                        if (showPageCounter) {
                            Badge(
                                modifier = Modifier.size(24.dp),
                                style = config.pageCounter,
                                count = pagesCount
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        if(config.text.visible)
                            // The style sets an explicit color, so Text does not apply the
                            // button's content alpha on its own. This modifier makes the disabled
                            // state visible.
                            Text(
                                text = formattedString.value,
                                modifier = Modifier.alpha(LocalContentAlpha.current),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = LocalGalleroTheme.current.typography.body2.copy(
                                    color = config.text.color.colorOrPalette()
                                )
                            )
                    }
                }
            }
            is PagePreviewMode -> {
                val a11yDescription = config.accessibilityDescription.textValue()
                ConstraintLayout {
                    val (img, cnt) = createRefs()

                    // Clip comes before background so the placeholder fill gets the same 2 dp
                    // rounded corners as the border.
                    val previewModifier = Modifier
                        .size(width = 40.dp, height = 56.dp)
                        .constrainAs(img) {}
                        .clip(RoundedCornerShape(2.dp))
                        .background(color = config.imagePlaceholderColor.colorOrPalette())
                        .border(
                            width = 1.dp,
                            color = paletteColor { },
                            shape = RoundedCornerShape(2.dp)
                        )
                    // With no pages, the thumbnail is not announced and the semantics of its
                    // contents are cleared. With pages, its own description is kept without
                    // merging children.
                    val semanticsModifier = (if (pagesCount > 0) {
                        Modifier.semantics(mergeDescendants = false) {
                            contentDescription = a11yDescription
                        }
                    } else Modifier.clearAndSetSemantics {})

                    // Semantics is applied before clickable so the description and the button role
                    // belong to the same node. The bounds are read last, from the final 40x56 dp
                    // thumbnail.
                    val clickableModifier = previewModifier
                        .then(semanticsModifier)
                        .clickable(
                            enabled = enabled,
                            role = Role.Button,
                            onClick = onClicked,
                        )
                        .onGloballyPositioned {
                            animationMetadata[AnimationPreviewRectName] =
                                it.boundsInWindow()
                        }

                    Box(
                        modifier = clickableModifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Without a uri, only the placeholder color and the border are shown.
                        if (uri != null) {
                            val context = LocalContext.current
                            // 240x336 px keeps the 40:56 dp ratio (6 px per dp), so Crop trims
                            // nothing when the source has the same ratio. The custom fetcher is
                            // registered only for GalleroImageUri data.
                            val request = ImageRequest.Builder(context)
                                .data(GalleroImageUri(uri))
                                .crossfade(true)
                                .fetcherFactory(
                                    galleroImageFetcherFactory(),
                                    GalleroImageUri::class.java
                                )
                                .size(240, 336)
                                .build()

                            AsyncImage(
                                model = request,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }

                    // The badge's top is aligned with the thumbnail's top, and it starts at the
                    // thumbnail's right edge, outside the recorded rect.
                    if (showPageCounter) {
                        Badge(
                            modifier = Modifier
                                .constrainAs(cnt) {
                                    top.linkTo(img.top)
                                    start.linkTo(img.end)
                                },
                            style = config.pageCounter,
                            count = pagesCount
                        )
                    }
                }
            }
            is NoButtonMode -> {
            }
        }
    }
}
