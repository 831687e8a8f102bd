/*
 * Renders ReviewScreenView with a newly built ReviewScreenConfiguration, an empty list and fixed
 * numeric and boolean arguments.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.utils.GalleroRed
import io.gallero.sdk.ui_v2.document.configuration.ReviewScreenConfiguration
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Shows [ReviewScreenView] with the default configuration and no pages.
 */
@Composable
fun ReviewScreenViewPreview() {
    // The MutableSharedFlow and the GalleroRed() value are created again on each recomposition,
    // since neither is wrapped in remember.
    ReviewScreenView(
        Modifier,
        ReviewScreenConfiguration(),
        3,
        0,
        GalleroRed(),
        emptyList(),
        true,
        0,
        { },
        { TODO() },
        null,
        MutableSharedFlow()
    )
}
