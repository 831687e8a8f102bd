/*
 * Draws nothing and only reports previews: Init runs the polygon interface's default Init, then
 * calls onPreviewEnded once for each value preview emits, null included.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MockLayoutAnimation(
    val preview: SharedFlow<PreviewBitmap?>,
    val onPreviewEnded: () -> Unit
) : PolygonOverlayExtension, CaptureFeedbackLayout {
    @Composable
    override fun Init() {
        super<PolygonOverlayExtension>.Init()
        // Every emitted preview immediately counts as finished.
        LaunchedEffect(Unit) {
            // Collection runs in the effect's scope, so it stops when Init leaves composition, and
            // the Unit key keeps recomposition from restarting it.
            preview.onEach {
                onPreviewEnded()
            }.launchIn(this)
        }
    }

    @Composable
    override fun PreviewOverlay() {
    }

}
