package io.gallero.sdk.ui_v2.common.components

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView

/**
 * A view that shows composable content inside the camera's view hierarchy, e.g. the AR overlay
 * drawn over the camera preview.
 */
class ArComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AbstractComposeView(context, attrs) {

    private val content = mutableStateOf<(@Composable () -> Unit)?>(null)

    /** Sets what the view shows; it recomposes when set again. */
    fun setContent(content: @Composable () -> Unit) {
        this.content.value = content
        if (isAttachedToWindow) {
            createComposition()
        }
    }

    @Composable
    override fun Content() {
        content.value?.invoke()
    }
}
