/*
 * Shows TextPatternIntroductionDialog with a remembered state that starts as true, a default intro
 * configuration whose title text is replaced, and an empty lambda.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

internal object IntroductionDialogLambda {
    @Composable
    operator fun invoke() {
        val freaking = remember { mutableStateOf(true) }
        val zombies = TextPatternScannerIntroScreenConfiguration()
        zombies.title.text = "LOOOOOOTEXT"

        // remember keeps the same empty lambda instance across recompositions.
        val victims = remember { {} }
        TextPatternIntroductionDialog(freaking, zombies, victims)
    }
}
