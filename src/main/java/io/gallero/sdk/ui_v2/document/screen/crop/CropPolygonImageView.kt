/*
 * Embeds a view-based polygon cropping editor in Compose and connects it to CroppingState. The
 * layout and its polygon and magnifier views are created once with remember. LaunchedEffects then
 * push rotation, polygon, guide lines and the image into the polygon view whenever the collected
 * values change. When a drag ends, the edited polygon goes back through onPolygonChanged. In
 * inspection mode a bare FrameLayout is used, so the child lookups return null and the polygon,
 * line and listener steps are skipped.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.EditPolygonImageView
import io.gallero.sdk.ui.MagnifierView
import io.gallero.sdk.ui_v2.document.R

@Composable
fun CropPolygonImageView(
    modifier: Modifier = Modifier,
    croppingState: CroppingState,
    imageState: State<ImageRef?>,
    edgeColor: Color = Color.White,
    snapEdgeColor: Color = Color.White,
    anchorColor: Color = Color.White,
) {
    val previewMode = LocalInspectionMode.current

    val context = LocalContext.current

    // The layout is inflated with a null parent so that AndroidView can attach it later. Remember
    // keeps this one instance across recompositions, and the effects and the factory below all
    // rely on that.
    val croppingLayout: View = remember {
        if (previewMode) FrameLayout(context) else
            LayoutInflater.from(context).inflate(
                R.layout.cropping_screen_view_magnifier_wrapper,
                null,
                false
            )
    }

    // This is null when the layout is the preview FrameLayout, which is why the calls below use
    // safe calls.
    val editPolygonView: EditPolygonImageView? = remember {
        croppingLayout.findViewById(R.id.polygon_view)
    }

    val magnifier: MagnifierView? = remember {
        croppingLayout.findViewById(R.id.magnifier)
    }

    val rotationState = croppingState.rotation.collectAsState()
    // The effect is keyed on the collected rotation, so it runs again on each change and reads the
    // current value from the flow.
    LaunchedEffect(rotationState.value) {
        // Animate only when the view is already on screen
        if (croppingLayout.isAttachedToWindow) {
            editPolygonView?.setRotationAnimated(croppingState.rotation.value.toFloat())
        } else {
            editPolygonView?.setRotation(croppingState.rotation.value.toFloat())
        }
    }

    val polygonState = croppingState.polygon.collectAsState()
    LaunchedEffect(polygonState.value) {
        if (!previewMode) {
            editPolygonView?.setPolygon(croppingState.polygon.value)
        }
    }

    val horizontalLinesState = croppingState.horizontalLines.collectAsState()
    val verticalLinesState = croppingState.verticalLines.collectAsState()

    // The key combines both values, so a change in either list restarts the effect and both lists
    // are pushed together.
    LaunchedEffect(horizontalLinesState.value + verticalLinesState.value) {
        if (!previewMode) {
            editPolygonView?.setLines(
                croppingState.horizontalLines.value,
                croppingState.verticalLines.value,
            )
        }
    }

    // The colours are applied again only when the image changes. A failed bitmap conversion
    // becomes null through getOrNull. The magnifier is connected after the bitmap has been set.
    LaunchedEffect(imageState.value) {
        editPolygonView?.setEdgeColor(edgeColor.toArgb())
        editPolygonView?.setEdgeColorOnLine(snapEdgeColor.toArgb())
        editPolygonView?.setAnchorPointsColor(anchorColor.toArgb())
        editPolygonView?.setImageBitmap(imageState.value?.toBitmap()?.getOrNull())
        editPolygonView?.let {
            magnifier?.setupMagnifier(it)
        }
    }

    // Without an image, an empty clipped Box takes the same modifier in place of the editor.
    imageState.value?.run {
        AndroidView(
            factory = { _ ->
                if (!previewMode)
                    editPolygonView!!.apply {
                        // Report the edited polygon once dragging has finished
                        setEditPolygonDragStateListener {
                            // The polygon is reported only when the drag is released, not on every
                            // move. Its points are copied into new PointF objects first.
                            val isDragging = it
                            if (!isDragging) {
                                croppingState.onPolygonChanged(
                                    polygon.map { v -> PointF(v.x, v.y) }.toList()
                                )
                            }
                        }
                    }

                croppingLayout
            },
            modifier = modifier.clipToBounds()
        )
    } ?: Box(modifier = modifier.clipToBounds())
}
