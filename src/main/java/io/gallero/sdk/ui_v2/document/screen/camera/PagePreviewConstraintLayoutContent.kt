/*
 * Lays out the camera screen's page preview inside a constraint layout scope: a 40 by 56 dp
 * rounded thumbnail box that shows the image at previewUri when one is given, and an optional
 * page-counter badge constrained against that box. Each call marks the tracker state, sets the
 * composition source, resets the scope and creates fresh refs before the children are placed, then
 * passes the scope, start and end states and channel to a side effect. The config is cast to
 * PagePreviewMode for both the placeholder colour and the badge, so any other PreviewButton type
 * throws.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import kotlinx.coroutines.channels.Channel

class PagePreviewConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<*>,
    private val end: MutableState<*>,
    private val config: PreviewButton,
    private val pagesCount: Int,
    private val accessibilityString: String,
    private val enabled: Boolean,
    private val onClicked: () -> Unit,
    private val localAnimationMetadata: Map<*, *>,
    private val showPageCounter: Boolean,
    private val previewUri: Uri?,
) {
    /**
     * Must run inside composition; each recomposition repeats the whole reset, build and
     * side-effect sequence.
     */
    @Composable
    operator fun invoke() {
        // Signals that the content has been recomposed
        contentTracker.value = Unit
        // The source is set only while still Unknown, so a value already set elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // The scope is reset before creating refs so the refs from the previous pass are not kept.
        scope.reset()
        // Both refs are always created, but the button ref is constrained only when the page
        // counter is shown.
        val (image, button) = scope.createRefs()

        Box(
            modifier = with(scope) {
                Modifier
                    .size(40.dp, 56.dp)
                    .constrainAs(image, pagePreviewConstrainImage)
                    .clip(RoundedCornerShape(2.dp))
                    .background(
                        color = (config as PagePreviewMode).imagePlaceholderColor.colorOrPalette()
                    )
                    .border(1.dp, paletteColor(pagePreviewPaletteLookup), RoundedCornerShape(2.dp))
                    .then(
                        if (pagesCount > 0) Modifier.semantics(
                            mergeDescendants = false,
                            properties = pagePreviewAccessibility(accessibilityString)
                        )
                        else Modifier.clearAndSetSemantics(pagePreviewEmptySemantics)
                    )
                    .clickable(enabled = enabled, role = Role.Button, onClick = onClicked)
                    .onGloballyPositioned(pagePreviewPositionReporter(localAnimationMetadata))
            },
            contentAlignment = Alignment.TopStart,
        ) {
            // With a null previewUri, only the placeholder background and border are drawn.
            previewUri?.let {
                // A request of 240 by 336 pixels is 6 times the 40 by 56 dp box with the same
                // aspect ratio, and Crop fills the box without letterboxing.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(GalleroImageUri(it))
                        .crossfade(true)
                        .fetcherFactory(
                            galleroImageFetcherFactory(),
                            GalleroImageUri::class.java
                        )
                        .size(240, 336)
                        .build(),
                    modifier = Modifier.fillMaxSize(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }
        }

        // When this is false, the button ref stays unconstrained and no badge is composed.
        if (showPageCounter) {
            Badge(
                modifier = with(scope) {
                    Modifier.constrainAs(
                        button,
                        pagePreviewBadgeConstraints(image)
                    )
                },
                badgeConfig = (config as PagePreviewMode).pageCounter,
                pagesCount = pagesCount
            )
        }

        // SideEffect runs after each composition that is applied, so the scope handed on already
        // holds this pass's constraints.
        SideEffect {
            pagePreviewConstraintLayoutSideEffect(scope, start, end, channel)
        }
    }
}
