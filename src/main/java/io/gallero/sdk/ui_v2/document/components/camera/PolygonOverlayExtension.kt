package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Every member has an empty default, so implementers override only the layers they draw.
 */
interface PolygonOverlayExtension {

    /**
     * Draws the bottom layer by calling [DrawBottom] on [scope].
     */
    fun DrawBottomInScope(scope: DrawScope, path: Path, width: Int, height: Int) {
        // A member extension needs this interface in scope, so outside callers draw through this
        // plain method.
        scope.DrawBottom(path, width, height)
    }

    fun DrawScope.DrawBottom(path: Path, width: Int, height: Int) {

    }

    /**
     * Draws the top layer by calling [DrawTop] on [scope].
     */
    fun DrawTopInScope(scope: DrawScope, path: Path, width: Int, height: Int) {
        scope.DrawTop(path, width, height)
    }


    fun DrawScope.DrawTop(path: Path, width: Int, height: Int) {

    }

    @Composable
    fun Init() {

    }

    /**
     * No-op unless overridden.
     */
    fun updatePolygon(points: FloatArray) {}
}
