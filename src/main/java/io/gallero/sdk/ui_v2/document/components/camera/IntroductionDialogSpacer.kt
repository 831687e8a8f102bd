/*
 * Adds a blank full-width gap 16 dp high; because it extends LazyItemScope, it can only be called
 * inside a lazy list item.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.IntroductionDialogSpacer() {
    Spacer(
        modifier = Modifier
            .height(16.dp)
            .fillMaxWidth()
    )
}
