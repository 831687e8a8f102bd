/*
 * Draws the acknowledgement screen as a column, with the page image and quality hint filling the
 * space above a two-button bar. All data comes from the view model. Each tap is only turned into
 * an AcknowledgeUiAction and handed to viewModel.onUiAction, and the view model decides what
 * happens next.
 */
package io.gallero.sdk.ui_v2.document.screen.acknowledgement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.ReviewBottomBarConfiguration

/**
 * The acknowledgement screen shown after a page was snapped: the page's image, the bad-quality
 * hint when the page's quality is below the configured minimum, and a bar to take the page again
 * or keep it. The buttons look like the review screen's retake button; the keep button carries
 * the confirm title.
 */
@Composable
internal fun AcknowledgementView(
    modifier: Modifier = Modifier,
    viewModelProvider: () -> AcknowledgementViewModel,
    statusBarPadding: PaddingValues,
    onBack: () -> Unit,
) {
    // The provider is invoked on every recomposition, so it alone decides whether the same view
    // model comes back each time.
    val viewModel = viewModelProvider()
    // Taken from a fresh default ReviewBottomBarConfiguration, not from any configuration passed
    // in. Since remember has no keys, it is built once while this composable stays in the
    // composition.
    val retakeButton = remember { ReviewBottomBarConfiguration().retakeButton }
    // Keeps all of the retake button's styling and swaps only the title text and accessibility
    // description. Both use the same confirm title key.
    val acceptButton = remember {
        retakeButton.copy(
            title = retakeButton.title.copy(text = "?croppingTopBarConfirmButtonTitle"),
            accessibilityDescription = "?croppingTopBarConfirmButtonTitle",
        )
    }

    // The background is applied before the padding, so the colour also fills the status bar area
    // while the content starts below it.
    Column(
        modifier = modifier
            .background(viewModel.topBarBackground.colorOrPalette())
            .padding(statusBarPadding),
    ) {
        // weight(1f) gives the image area all height left after the button row. The bar keeps its
        // natural height, and the image shrinks on small screens.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The preview is loaded asynchronously through the library's own fetcher for
            // GalleroImageUri. ContentScale.Fit keeps the page's aspect ratio inside the 16 dp
            // inset.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(GalleroImageUri(viewModel.page.documentPreviewFileUri))
                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                contentScale = ContentScale.Fit,
            )
            // Declared after the image in the same Box, so it draws on top of it at the top
            // centre. Its visibility follows viewModel.showBadQualityHint.
            GalleroCameraHint(
                modifier = Modifier.padding(16.dp),
                visible = viewModel.showBadQualityHint,
                background = viewModel.config.badImageHint.background,
                text = viewModel.config.badImageHint.title,
            )
        }
        // The top inset is left out here because the column already pads for the status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(viewModel.bottomBarBackground.colorOrPalette())
                .safeContentArea(top = false)
                .padding(8.dp),
        ) {
            // Both buttons take weight(1f), so they split the row into equal halves and share a
            // common minimum height.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                    .weight(1f),
                config = retakeButton,
                painter = painterResource(id = R.drawable.ic_review_retake_page),
                onClick = { viewModel.onUiAction(AcknowledgeUiAction.RetakeClick) },
            )
            // Uses the Material check vector where the retake button uses a drawable resource, so
            // each button gets its icon from a different source.
            GalleroBarButton(
                modifier = Modifier
                    .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                    .weight(1f),
                config = acceptButton,
                vector = Icons.Filled.Check,
                onClick = { viewModel.onUiAction(AcknowledgeUiAction.AcceptClick) },
            )
        }
    }
}
