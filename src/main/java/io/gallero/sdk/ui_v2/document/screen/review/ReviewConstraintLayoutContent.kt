/*
 * Lays out the document review controls inside a supplied ConstraintLayoutScope: previous and next
 * page buttons, a page counter between them, a pair of zoom buttons, and a bottom column holding
 * two review bars. Every control above the column anchors its bottom to the column's top, and the
 * column is pinned to the parent's bottom, so the controls sit just above the bars. Each
 * composition marks the content tracker, records the composition source, resets the scope and
 * creates fresh refs. After composition, a SideEffect hands the scope, the start and end states
 * and the channel to layoutSideEffect.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import kotlinx.coroutines.channels.Channel

@Composable
internal fun ReviewConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    layoutScope: ConstraintLayoutScope,
    channel: Channel<ConstraintLayoutExecution>,
    start: MutableState<Int?>,
    end: MutableState<Int?>,
    configuration: DocumentScanningFlow,
) { with(layoutScope) {
    // Assigns the tracker on each run of this content; whether observers see a change depends on
    // that state's equality policy.
    contentTracker.value = Unit

    // Only an Unknown source is upgraded to Content, so a source already set elsewhere is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    // Clears refs and constraints from the previous composition so createRefs below starts from an
    // empty scope instead of adding to old entries.
    reset()

    // Refs are plain handles, so bottomColumnRef can be used in the constraints below before the
    // column's own constrainAs runs.
    val (zoomInRef, zoomOutRef, pageCounterRef, nextBtnRef, prevBtnRef, bottomColumnRef) = createRefs()

    PageSideButton(
        modifier = Modifier.width(44.dp)
            .constrainAs(prevBtnRef) {
                bottom.linkTo(bottomColumnRef.top)
                // The this qualifier is needed because the start parameter, a MutableState,
                // shadows the anchor of the same name; end below is qualified for the same reason.
                this.start.linkTo(parent.start)
            },
        configuration = configuration.screens.review.switchPreviousPageButton,
        resTendrils = R.drawable.ic_review_go_previous_page,
        enabledClickableTendrils = true,
        enabledClickableButton = true,
        onClick = {},
    )
    PageSideButton(
        modifier = Modifier.width(44.dp)
            .constrainAs(nextBtnRef) {
                bottom.linkTo(bottomColumnRef.top)
                this.end.linkTo(parent.end)
            },
        configuration = configuration.screens.review.switchNextPageButton,
        resTendrils = R.drawable.ic_review_go_next_page,
        enabledClickableTendrils = true,
        enabledClickableButton = false,
        onClick = {},
    )
    PageCounter(
        modifier = Modifier.constrainAs(pageCounterRef) {
            bottom.linkTo(bottomColumnRef.top)
            // Linking both sides between the two page buttons centres the counter in the space
            // between them.
            this.start.linkTo(prevBtnRef.end)
            this.end.linkTo(nextBtnRef.start)
        },
        configuration = configuration.screens.review.pageCounter,
        pagerState = rememberPagerState(
            initialPage = 3,
            initialPageOffsetFraction = 0f,
            pageCount = { 7 },
        ),
        numberPages = 7,
    )
    // Zoom buttons use the default review screen configuration
    ZoomButton(
        modifier = Modifier.size(48.dp)
            .constrainAs(zoomInRef) {
                bottom.linkTo(bottomColumnRef.top)
                this.end.linkTo(parent.end)
            },
        configuration = ReviewScreenConfiguration().zoomButton,
        onClick = {},
        zoomIn = true,
    )
    ZoomButton(
        modifier = Modifier.size(48.dp)
            .constrainAs(zoomOutRef) {
                bottom.linkTo(bottomColumnRef.top)
                // Zoom out is chained to the left of zoom in, which sits against the parent's end.
                this.end.linkTo(zoomInRef.start)
            },
        configuration = ReviewScreenConfiguration().zoomButton,
        onClick = {},
        zoomIn = false,
    )
    Column(
        modifier = Modifier.constrainAs(bottomColumnRef) {
            bottom.linkTo(parent.bottom)
        },
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        ReviewBottomBar(
            modifier = Modifier,
            configuration = configuration.screens.review.bottomBar,
            backgroundColor = configuration.appearance.bottomBarBackgroundColor,
            onClick = {},
            type = null,
            1,
            2,
        )
        // This second bar differs from the first only in its ReviewRotate type and its trailing
        // positional arguments.
        ReviewBottomBar(
            modifier = Modifier,
            configuration = configuration.screens.review.bottomBar,
            backgroundColor = configuration.appearance.bottomBarBackgroundColor,
            onClick = {},
            type = ProgressType.ReviewRotate,
            1,
            1,
        )
    }

    // Keying remember on the scope and channel rebuilds the effect only when one of them changes;
    // SideEffect then runs it after every successful composition.
    SideEffect(remember(layoutScope, channel) { layoutSideEffect(layoutScope, start, end, channel) })
}}
