/*
 * Draws a design-time mock of the review screen, in light and dark themes, with a
 * ConstraintLayout: a top bar pinned to the top, a bottom bar pinned to the bottom, a page card
 * between them flanked by previous and next buttons, a complete button beside the card, and a
 * guidance hint over the top bar. Every callback is empty and every value is a fixed sample, so
 * nothing here reaches a view model. Each child's position comes from its constraints to the
 * others, so moving one child's anchors can shift the card and every button placed against it.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroRoundButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewBottomBarConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Design-time preview of the review screen's parts, laid out as a whole screen.
 */
@Composable
@PreviewLightDark
private fun Preview() {
    // The default flow configuration is remembered, so it is not rebuilt on every recomposition of
    // the preview.
    val config = remember { DocumentScanningFlow.default() }

    GalleroDocumentPreview {
        // fillMaxSize makes the constraint parent span the whole preview, so parent.top, bottom,
        // start and end below are the screen edges. The background is the review screen's
        // configured colour, resolved through colorOrPalette.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .background(config.screens.review.backgroundColor.colorOrPalette()),
        ) {
            // The seven references are created together. Constraints below refer to one another,
            // such as page to previousButton and nextButton, so all must exist before any
            // constrainAs block runs.
            val (topBar, bottomBar, userGuidance, page, previousButton, nextButton, completeButton) = createRefs()

            // The top bar's Column has no bottom constraint, so it sits at the parent's top and is
            // only as tall as the bar needs.
            Column(
                modifier = Modifier
                    .constrainAs(topBar) {
                        // A zero margin keeps the bar flush with the top edge. The page card links
                        // its own top to this bar's bottom.
                        top.linkTo(parent.top, margin = 0.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        // fillToConstraints, with start and end both linked to the parent,
                        // stretches the bar across the full width.
                        width = Dimension.fillToConstraints
                        // preferredWrapContent sizes the bar to its content while still keeping it
                        // within its constraints.
                        height = Dimension.preferredWrapContent
                    }
            ) {
                // Sample values of page 1 of 5 with both buttons visible let the preview show the
                // full top bar.
                ReviewTopBar(
                    page = 1,
                    totalPages = 5,
                    onZoomButtonClick = {},
                    onScanDocumentButtonClick = {},
                    onUiAction = {},
                    configuration = config.screens.review.topBar,
                    zoomButtonVisible = true,
                    scanButtonVisible = true,
                    color = config.screens.review.backgroundColor
                )
            }

            // The bottom bar mirrors the top bar at the bottom edge. Its top edge is where the
            // page card's 16dp bottom margin is measured from.
            Column(
                modifier = Modifier
                    .constrainAs(bottomBar) {
                        bottom.linkTo(parent.bottom, margin = 0.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.preferredWrapContent
                    }
            ) {
                // A null progress type renders the bar in its idle state, with all buttons
                // enabled.
                ReviewBottomBar(
                    config = config.screens.review.bottomBar,
                    bottomBarBackground = config.screens.review.backgroundColor,
                    onUiAction = {},
                    pageIndex = 1,
                    pageCount = 5,
                    type = null
                )
            }

            // The page card is bounded by the previous and next buttons horizontally and by the
            // two bars vertically. fillToConstraints makes its width whatever space the side
            // buttons leave.
            Card(
                modifier = Modifier.constrainAs(page) {
                    // The card starts right under the top bar. Because its bottom is also linked,
                    // preferredWrapContent lets it take its content height, but no more than the
                    // space between the bars minus the 16dp margin.
                    top.linkTo(topBar.bottom, margin = 0.dp)
                    // The 16dp margin keeps the card clear of the bottom bar's top edge.
                    bottom.linkTo(bottomBar.top, margin = 16.dp)
                    // The card's start and end link to the side buttons, and each side button
                    // links back to the card's facing edge, so previousButton, page and nextButton
                    // form a horizontal chain across the parent.
                    start.linkTo(previousButton.end)
                    end.linkTo(nextButton.start)
                    width = Dimension.fillToConstraints
                    height = Dimension.preferredWrapContent
                },
                shape = RoundedCornerShape(12.dp)
            ) {
                // aspectRatio(1f / 1.42f) makes the image 1.42 times as tall as it is wide: a
                // 280dp width gives about 397.6dp of height. The padding that follows insets the
                // drawn picture 16dp inside that box. Since the card wraps its content, this image
                // sets the card's height.
                Image(
                    modifier = Modifier
                        .aspectRatio(1f / 1.42f)
                        .padding(16.dp),
                    painter = painterResource(id = R.drawable.item1),
                    contentDescription = null
                )
            }

            // The complete button uses the same horizontal and vertical anchors as the next
            // button, apart from its end margin, so in this preview the two are placed nearly on
            // top of each other.
            Box(
                modifier = Modifier
                    .constrainAs(completeButton) {
                        // With wrap-content width, the button is centred between the card's end
                        // and a point 16dp from the screen edge. The next button's anchor is 8dp
                        // from the edge, so the two centres differ by only 4dp.
                        start.linkTo(page.end)
                        end.linkTo(parent.end, margin = 16.dp)
                        top.linkTo(page.top)
                        bottom.linkTo(page.bottom)
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                    }
                    .background(GalleroColor.Black.colorOrPalette())
            ) {
                // size(64.dp) fixes the button's size, so the wrapping Box is 64dp square and its
                // black background shows only where the button leaves that square unpainted.
                // Color.Unspecified draws the icon in the drawable's own colours, without a tint.
                GalleroRoundButton(
                    modifier = Modifier.size(64.dp),
                    containerColor = GalleroColor.White.colorOrPalette(),
                    onClick = { },
                    contentDescription = null,
                    content = {
                        Icon(
                            modifier = Modifier.align(Alignment.Center),
                            painter = painterResource(id = R.drawable.ic_review_add_page),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                )
            }

            // Each side button is centered vertically on the page card and sits between the screen
            // edge and the card.
            Box(
                modifier = Modifier
                    .constrainAs(previousButton) {
                        // The 8dp start margin keeps the button off the left screen edge. Linking
                        // its end to the card's start is this button's half of the chain link.
                        start.linkTo(parent.start, margin = 8.dp)
                        end.linkTo(page.start)
                        top.linkTo(page.top)
                        bottom.linkTo(page.bottom)
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                    }
                    .background(GalleroColor.Black.colorOrPalette())
            ) {
                // Only this button also aligns itself to the centre of its Box. The Box wraps the
                // 64dp button exactly, so the placement matches the other two buttons.
                GalleroRoundButton(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp),
                    containerColor = GalleroColor.White.colorOrPalette(),
                    onClick = { },
                    contentDescription = null,
                    content = {
                        Icon(
                            modifier = Modifier.align(Alignment.Center),
                            painter = painterResource(id = R.drawable.ic_review_add_page),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                )
            }

            // The next button closes the chain on the right, 8dp in from the screen edge, and
            // overlaps the complete button beside the card.
            Box(
                modifier = Modifier
                    .constrainAs(nextButton) {
                        start.linkTo(page.end)
                        end.linkTo(parent.end, margin = 8.dp)
                        top.linkTo(page.top)
                        bottom.linkTo(page.bottom)
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                    }
                    .background(GalleroColor.Black.colorOrPalette())
            ) {
                GalleroRoundButton(
                    modifier = Modifier.size(64.dp),
                    containerColor = GalleroColor.White.colorOrPalette(),
                    onClick = { },
                    contentDescription = null,
                    content = {
                        Icon(
                            modifier = Modifier.align(Alignment.Center),
                            painter = painterResource(id = R.drawable.ic_review_add_page),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                )
            }

            // The hint is centered over the top bar, with its top and bottom linked to the bar's
            // top and bottom, so it overlays the bar instead of taking space below it.
            Box(
                modifier = Modifier
                    .constrainAs(userGuidance) {
                        top.linkTo(topBar.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        bottom.linkTo(topBar.bottom)
                        // Wrap-content width and height make the hint only as large as its
                        // content, centred horizontally between the parent's edges.
                        width = Dimension.wrapContent
                        height = Dimension.wrapContent
                    }
            ) {
                // The \n in the sample text splits the hint over two lines. Its styling comes from
                // the flow's next-document guidance configuration.
                UserGuidanceHint(
                    configuration = config.userGuidance.nextDocument,
                    textHint = Text.Value("Tap Next to scan\nthe next page")
                )
            }
        }
    }
}
