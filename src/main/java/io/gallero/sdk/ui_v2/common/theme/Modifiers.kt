package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.StyledText

/** Opacity of a control that is shown but cannot be used. */
private const val DIMMED_ALPHA = 0.3f

private val textShadow = Shadow(color = Color.Black.copy(alpha = 0.5f), offset = Offset(0f, 2f), blurRadius = 4f)

/** Draws the element dimmed while [condition] holds, e.g. a disabled button. */
fun Modifier.alphaDimIf(condition: Boolean): Modifier = if (condition) alpha(DIMMED_ALPHA) else this

/** The colour, dimmed while [condition] holds. */
fun alphaDimIf(color: Color, condition: Boolean): Color = if (condition) color.copy(alpha = color.alpha * DIMMED_ALPHA) else color

/** Makes the element invisible, keeping its place in the layout, while [condition] holds. */
fun Modifier.alphaHideIf(condition: Boolean): Modifier = if (condition) alpha(0f) else this

/** The style with a soft drop shadow when [useShadow] is set, e.g. for text over the camera. */
fun TextStyle.withShadow(useShadow: Boolean): TextStyle = if (useShadow) copy(shadow = textShadow) else this

/** The style with a shadow when the configured text asks for one. */
fun TextStyle.withShadow(text: StyledText): TextStyle = withShadow(text.useShadow)

/** The style with a shadow when the configured foreground asks for one. */
fun TextStyle.withShadow(foreground: ForegroundStyle): TextStyle = withShadow(foreground.useShadow)
