/*
 * Provides Modifier extensions. One makes an element clickable with no visual press feedback. The
 * other keeps the device screen awake while the element is composed and enabled is true. Both use
 * composed, so each use site gets its own remembered state and effects.
 */
package io.gallero.sdk.ui_v2.common.utils

import android.view.WindowManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

internal fun Modifier.noRippleClickable(onClick: () -> Unit = {}): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication suppresses the ripple, and the remembered source persists across
    // recompositions.
    this.clickable(interactionSource = interactionSource, indication = null) {
        onClick()
    }
}

internal fun Modifier.keepScreenOn(enabled: Boolean): Modifier = composed {
    if (enabled) {
        val activity = LocalActivity.current
        if (activity != null) {
            // The Unit key adds the flag once on entering composition, not on every recomposition.
            LaunchedEffect(Unit) {
                activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // The flag is cleared when the element leaves composition, or when enabled turns false
            // and these effects stop being emitted. With no activity, nothing happens.
            DisposableEffect(Unit) {
                onDispose {
                    activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
    // The receiver is returned unchanged; keepScreenOn works only through its effects.
    this
}
