/*
 * Draws configurable Compose buttons in two layouts: a single-row button with a text label
 * followed by an optional icon, and a bar button that stacks an icon over a title and can show a
 * progress indicator while loading. Both public entry points read colours, visibility and
 * accessibility text from their configuration object and pass them to one shared appearance
 * function. That function picks a button type from the background style, builds the Material
 * Button and composes the layout-specific content inside it. The loading flag travels from
 * GalleroBarButton through the appearance function, where it keeps the button enabled but ignores
 * clicks, into BarButtonContent, where it swaps icons for progress indicators. Two private
 * functions at the end compose sample configurations of each variant.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * A generic button Composable function.
 *
 * @param modifier optional Modifier.
 * @param config the button's configuration.
 * @param painter optional icon Painter.
 * @param vector optional icon Vector.
 * @param enabled boolean flag to determine if the button is enabled.
 * @param contentPadding optional content PaddingValues.
 * @param onClick the button's onClick listener.
 * @param style the button's text style.
 * @param testTag the button's test tag.
 */
@Composable
fun GalleroButton(
    modifier: Modifier = Modifier,
    config: ButtonConfiguration,
    painter: Painter? = null,
    vector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onClick: () -> Unit,
    style: TextStyle = LocalGalleroTheme.current.typography.body1,
    testTag: String = "BUTTON",
) = GalleroButtonAppearance(
    modifier = modifier,
    style = config.background,
    contentDescription = config.accessibilityDescription.textValue(),
    testTag = testTag,
    color = config.foreground.color,
    visible = config.visible,
    onClick = onClick,
    enabled = enabled,
    contentPadding = contentPadding,
) {
    // The label sets no colour of its own, so unless the text style carries one it takes the
    // content colour that the Button derives from foreground.color above, including the dimmed
    // disabled variant.
    DefaultButtonContent(config, style, painter, vector, enabled)
}

/**
 * A generic button Composable function.
 *
 * @param modifier optional Modifier.
 * @param config the button's configuration.
 * @param painter optional Painter.
 * @param enabled boolean flag to determine if the button is enabled.
 * @param contentPadding optional content PaddingValues.
 * @param onClick the button's onClick listener.
 * @param style the button's text style.
 * @param loading boolean flag to determine if the button is in loading state.
 * @param testTag the button's test tag.
 */
@Composable
fun GalleroBarButton(
    modifier: Modifier = Modifier,
    config: BarButtonConfiguration,
    painter: Painter? = null,
    vector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(8.dp),
    onClick: () -> Unit,
    style: TextStyle = LocalGalleroTheme.current.typography.caption2,
    loading: Boolean = false,
    testTag: String = "BUTTON",
) = GalleroButtonAppearance(
    modifier = modifier,
    style = config.background,
    contentDescription = config.accessibilityDescription.textValue(),
    testTag = testTag,
    color = GalleroColor(Color.White),
    visible = config.visible,
    onClick = onClick,
    enabled = enabled,
    loading = loading,
    contentPadding = contentPadding,
) {
    // Unlike GalleroButton, the content colour is fixed to white here, but the icon and title set
    // their own colours from the configuration. loading goes both to the appearance, which
    // controls clicking and enabling, and to the content, which swaps in progress indicators.
    BarButtonContent(config, style, painter, vector, enabled, loading)
}

/**
 * Shared wrapper for both public buttons: it decides whether anything is drawn, derives type,
 * colours, elevation and border from the background style, attaches semantics and hosts the given
 * content inside a Material Button. Here loading only affects clicking and enabling; showing
 * progress is left to the content lambda.
 */
@Composable
private fun GalleroButtonAppearance(
    modifier: Modifier,
    style: BackgroundStyle,
    contentDescription: String?,
    testTag: String?,
    color: GalleroColor,
    visible: Boolean,
    onClick: () -> Unit,
    enabled: Boolean,
    loading: Boolean = false,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable () -> Unit,
) {
    // An invisible configuration composes nothing at all, so the button takes no space in the
    // layout instead of leaving an empty slot.
    if (!visible) return
    val isFillColorVisible = !style.fillColor.isTransparent()
    // The stroke visibility flag is read twice, in the type choice and again for the border, so an
    // Outlined button whose stroke colour is transparent gets no border and looks like a filled
    // shape.
    val isStrokeColorVisible = !style.strokeColor.isTransparent()
    // Text button without fill and visible stroke, outlined when a stroke width is set, filled shape otherwise
    val type: GalleroButtonType = remember(isFillColorVisible, isStrokeColorVisible, style.strokeWidth) {
        // remember is keyed on the two visibility flags and the stroke width, so the type is chosen
        // again whenever the style changes. Examples: no visible fill and a visible stroke of width 0
        // gives Text; no visible fill and a visible stroke of width 1.5 gives Outlined; a visible
        // fill with width 0 gives Shape; a visible fill with a transparent stroke of width 1.5
        // gives Outlined.
        if (!isFillColorVisible && (!isStrokeColorVisible || style.strokeWidth == .0)) GalleroButtonType.Text
        else if (style.strokeWidth > .0) GalleroButtonType.Outlined
        else GalleroButtonType.Shape
    }
    // Shape and Outlined both paint the fill as background, while Text uses Material's text button
    // colours, which keep the background transparent. Disabled colours reuse the configured ones
    // at ContentAlpha.disabled, so a red fill becomes a faded red rather than a theme grey.
    val colors = when (type) {
        GalleroButtonType.Outlined, GalleroButtonType.Shape -> ButtonDefaults.buttonColors(
            backgroundColor = style.fillColor.colorOrPalette(),
            contentColor = color.colorOrPalette(),
            disabledBackgroundColor = style.fillColor.colorOrPalette().copy(alpha = ContentAlpha.disabled),
            disabledContentColor = color.colorOrPalette().copy(alpha = ContentAlpha.disabled)
        )

        GalleroButtonType.Text -> ButtonDefaults.textButtonColors(
            contentColor = color.colorOrPalette(),
            disabledContentColor = color.colorOrPalette().copy(alpha = ContentAlpha.disabled)
        )
    }

    val updatedModifier = modifier
        .semantics {
            // The description and Role.Button are only set together, when a non-null description
            // exists.
            contentDescription?.let {
                this.contentDescription = it
                this.role = Role.Button
            }
            // A null testTag falls back to the same "BUTTON" default the public functions use, and
            // testTagsAsResourceId exposes that tag as a resource id to UI Automator tooling.
            this.testTag = testTag ?: "BUTTON"
            this.testTagsAsResourceId = true
        }

    // Only the filled Shape type lifts when pressed, from 0 to 2 dp. Outlined and Text buttons
    // stay flat in every interaction state, so a border or bare text never gains a shadow.
    val elevation = if (type == GalleroButtonType.Shape) {
        ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 2.dp,
        )
    } else {
        ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp,
        )
    }
    // All three types share this 8 dp corner radius, which also shapes the border when one is
    // drawn.
    val shape = RoundedCornerShape(8.dp)
    // A border exists only for Outlined with a visible stroke. Its width converts the Double
    // strokeWidth to dp, so 1.5 becomes 1.5.dp, and its colour dims according to enabled alone,
    // not loading.
    val border =
        if (type == GalleroButtonType.Outlined && isStrokeColorVisible) {
            val borderColor = style.strokeColor.colorOrPalette()
            BorderStroke(
                width = style.strokeWidth.toFloat().dp,
                color = if (enabled) borderColor else borderColor.copy(alpha = ContentAlpha.disabled)
            )
        } else null

    // While loading, the Material Button is forced enabled, so it keeps its normal colours and
    // does not fade, but the click lambda drops the tap. For example, enabled = false with loading
    // = true renders an enabled-looking button that ignores clicks until loading ends.
    Button(
        onClick = { if (!loading) onClick() },
        modifier = updatedModifier,
        enabled = enabled || loading,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        // Content is drawn inside contentPadding and inherits the content colour and alpha the
        // Button provides for its current enabled state.
        content()
    }
}

/**
 * Lays out the single-row body: the configuration text first, then an optional icon after it. The
 * parts are independent, so the row can hold text only, icon only, both, or nothing when the text
 * is blank and no icon is shown.
 */
@Composable
private fun DefaultButtonContent(
    configuration: ButtonConfiguration,
    style: TextStyle,
    painter: Painter?,
    vector: ImageVector?,
    enabled: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blank text, meaning empty or whitespace only, drops the label entirely; the same check
        // is repeated below to decide whether a spacer is needed.
        if (configuration.textValue().isNotBlank()) {
            // One line with ellipsis stops long labels from wrapping and growing the button
            // vertically.
            Text(
                text = configuration.textValue(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = style.withShadow(configuration.foreground),
            )
        }
        // The icon needs a source and foreground.iconVisible; when both painter and vector are
        // given, painter wins.
        if ((painter != null || vector != null) && configuration.foreground.iconVisible) {
            if (configuration.textValue().isNotBlank()) {
                // The 6 dp gap appears only when text precedes the icon, so an icon-only button
                // has no leading space.
                Spacer(Modifier.width(6.dp))
            }
            // vector!! cannot throw here, because the check above ensures vector is non-null
            // whenever painter is null.
            val customPainter = painter ?: rememberVectorPainter(vector!!)
            // The icon has no description of its own; the button's accessibility text comes from
            // the semantics set on the Button. Its tint follows the caller's enabled flag,
            // matching the disabled alpha used for text and background.
            Icon(
                painter = customPainter,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (enabled) configuration.foreground.color.colorOrPalette() else configuration.foreground.color.colorOrPalette()
                    .copy(alpha = ContentAlpha.disabled)
            )
        }
    }
}

/**
 * Lays out the bar body as a column: icon or progress indicator on top, title below, 6 dp apart.
 * While loading, four cases follow from the two display flags: icon and title give a spinner above
 * the title, icon only gives just the spinner, title only overlays a spinner on an invisible
 * title, and neither shows nothing.
 */
@Composable
internal fun BarButtonContent(
    configuration: BarButtonConfiguration,
    style: TextStyle,
    painter: Painter?,
    vector: ImageVector?,
    enabled: Boolean,
    loading: Boolean = false,
) {
    // clip = false lets drawing such as the title shadow from withShadow extend past each layer's
    // bounds.
    Column(
        modifier = Modifier.graphicsLayer(clip = false),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Icon display needs a painter or vector and icon.visible; title display needs
        // title.visible and a non-blank title.text, so an empty title with visible = true still
        // hides the text.
        val isIconDisplayed = (painter != null || vector != null) && configuration.icon.visible
        val isTextDisplayed = configuration.title.visible && configuration.title.text.isNotBlank()
        if (isIconDisplayed) {
            // The 24 dp spinner takes the icon's place at the same size, so the column height does
            // not change when loading starts or ends.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = configuration.icon.color.colorOrPalette(),
                    strokeWidth = 2.dp,
                )
            } else {
                // As in DefaultButtonContent, painter wins over vector, and vector!! is reached
                // only when painter is null and isIconDisplayed proved one of them non-null.
                val customPainter = painter ?: rememberVectorPainter(vector!!)
                Icon(
                    painter = customPainter,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (enabled) {
                        configuration.icon.color.colorOrPalette()
                    } else {
                        configuration.icon.color.colorOrPalette().copy(alpha = ContentAlpha.disabled)
                    }
                )
            }
        }
        if (isTextDisplayed) {
            // Reached only when no icon is shown; with an icon, the spinner already took its place
            // above and the title stays readable.
            if (!isIconDisplayed && loading) {
                // Invisible title keeps the button size while the progress indicator is shown
                Box(
                    modifier = Modifier.graphicsLayer(clip = false),
                    contentAlignment = Alignment.Center,
                ) {
                    // A transparent colour keeps the text's measured width and height, so the Box,
                    // and with it the button, keeps the size it has when not loading.
                    Text(
                        text = configuration.title.textValue(),
                        modifier = Modifier.graphicsLayer(clip = false),
                        color = GalleroColor(Color.Transparent).colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = style.withShadow(configuration.title),
                    )
                    // Composed after the text, the spinner is drawn centred on top of it and takes
                    // icon.color even though no icon is displayed in this branch.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = configuration.icon.color.colorOrPalette(),
                        strokeWidth = 2.dp,
                    )
                }
            } else {
                // Alpha from LocalContentAlpha ties the title to the alpha the Material Button
                // provides for its content colour, which drops to ContentAlpha.disabled when the
                // button is disabled, because the title colour itself is not dimmed here.
                Text(
                    text = configuration.title.textValue(),
                    modifier = Modifier.alpha(LocalContentAlpha.current).graphicsLayer(clip = false),
                    color = configuration.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = style.withShadow(configuration.title),
                )
            }
        }
    }
}

/**
 * Composes six GalleroButton samples in a column, pairing three background styles each enabled and
 * disabled, separated by 8 dp spacers.
 */
@Composable
private fun ButtonPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Only a red fill and white text are set, so this sample reaches Shape as long as
        // strokeWidth stays 0.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape enabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // The 1.5 stroke width sends this sample to Outlined through the strokeWidth > 0 branch,
        // and the gray stroke also produces a border.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // Transparent fill and stroke meet the first type condition, giving a Text button with no
        // background or border.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // Same settings as the first sample with enabled = false, so fill and label both drop to
        // ContentAlpha.disabled.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape disabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // The border dims too here, because enabled is false and no loading keeps the Button
        // enabled.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // Only the fill is made transparent, so this reaches Text when the stroke colour is
        // transparent or the stroke width is 0.
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Composes GalleroBarButton samples for title-only, icon-only and icon-with-title layouts, with
 * and without loading, across the three background styles.
 */
@Composable
private fun BarButtonPreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // No painter or vector is passed, so only the title is displayed.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // Loading with a title but no icon takes the overlay branch: a spinner over an invisible
        // title, keeping the button's size.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = {},
            loading = true,
        )
        Spacer(Modifier.height(8.dp))

        // A hidden title with a vector while loading shows only the spinner in the icon slot.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            vector = Icons.Default.AddCircle,
            onClick = {},
            loading = true,
        )
        Spacer(Modifier.height(8.dp))

        // Icon and title use separate colours, a red icon over a blue title, inside an Outlined
        // bar button.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Blue)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            vector = Icons.Default.AddCircle,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // Loading with an icon present puts the spinner above a title that stays visible.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            vector = Icons.Default.AddCircle,
            onClick = {},
            loading = true,
        )
        Spacer(Modifier.height(8.dp))

        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            vector = Icons.Default.AddCircle,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // The Text style sample again with loading, showing a spinner without any background or
        // border.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            vector = Icons.Default.AddCircle,
            onClick = {},
            loading = true,
        )
        Spacer(Modifier.height(8.dp))

        // Disabled icon-only sample: the hidden title leaves just the icon, tinted at
        // ContentAlpha.disabled.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            vector = Icons.Default.AddCircle,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline disabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            vector = Icons.Default.AddCircle,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text disabled"
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            vector = Icons.Default.AddCircle,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))

        // An empty title fails the isNotBlank check, so this disabled sample shows the icon alone
        // even though title.visible was not turned off.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = ""
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            vector = Icons.Default.AddCircle,
            enabled = false,
            onClick = {},
        )
        Spacer(Modifier.height(8.dp))
    }
}
