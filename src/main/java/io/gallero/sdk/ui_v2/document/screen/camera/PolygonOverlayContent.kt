/*
 * Composable adapter that draws the document polygon overlay from its stored configuration, view
 * model, animation state, preview overlay and density. This lets it be passed wherever a
 * no-argument composable is expected.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density

import io.gallero.sdk.ui_v2.document.components.camera.PolygonOverlayExtension
import io.gallero.sdk.ui_v2.document.components.camera.ProgressPolygonAnimation
import io.gallero.sdk.ui_v2.document.configuration.DocumentPolygonConfiguration

internal class PolygonOverlayContent(
    private val polygons: DocumentPolygonConfiguration,
    private val viewModel: DocumentCameraViewModel,
    private val polygonOverlayExtension: MutableState<ProgressPolygonAnimation?>,
    private val previewOverlay: Any,
    private val density: Density,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on the view model, so the same lambda instance survives recompositions until a
        // different view model arrives.
        val viewModelState = remember(viewModel) { { viewModel } }
        // The cast runs each time the lambda is called, not when it is remembered. A
        // previewOverlay that is not a PolygonOverlayExtension throws ClassCastException at that
        // call.
        val extension = remember(previewOverlay) { { previewOverlay as PolygonOverlayExtension } }

        PolygonOverlay(polygons, viewModelState, polygonOverlayExtension, extension, density)
    }
}
