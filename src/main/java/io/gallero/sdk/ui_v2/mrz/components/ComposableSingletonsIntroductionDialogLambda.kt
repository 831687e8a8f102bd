/*
 * Keeps one stored composable lambda that shows the MRZ introduction dialog. It passes a default
 * intro configuration, a visibility state that starts as true, and an empty lambda as the third
 * argument.
 */
package io.gallero.sdk.ui_v2.mrz.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration

@Suppress("MemberVisibilityCanBePrivate")
internal object ComposableSingletonsIntroductionDialogLambda {
    /**
     * The state is remembered, so it survives recomposition. The configuration is built anew each
     * time the lambda recomposes.
     */
    val introductionDialogContent: @Composable () -> Unit = {
        val state = remember { mutableStateOf(true) }
        val configuration = MrzScannerIntroScreenConfiguration()
        MrzIntroductionDialog(state, configuration, {})
    }
}
