/*
 * Draws the card drawable as a static image that fills the available width, with its height
 * following from a 1.6 width-to-height ratio.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.creditcard.R

@Composable
internal fun BoxWithConstraintsScope.CreditCardAnimatedCard() {
    constraints.maxHeight
    // Because aspectRatio comes before fillMaxWidth, a 320-wide box gives a 200-tall image.
    val imgModifier = Modifier
        .aspectRatio(1.6f)
        .fillMaxWidth()

    Image(
        painterResource(id = R.drawable.animated_card),
        contentDescription = "credit card",
        modifier = imgModifier
    )
}
