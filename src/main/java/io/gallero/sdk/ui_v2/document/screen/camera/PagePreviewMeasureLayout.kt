/*
 * Placement lambda for a constraint layout: when invoked with a placement scope, it places the
 * given measurables through the measurer's performLayout.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class PagePreviewMeasureLayout(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(measurer) {
            scope.performLayout(measurables)
        }
    }
}
