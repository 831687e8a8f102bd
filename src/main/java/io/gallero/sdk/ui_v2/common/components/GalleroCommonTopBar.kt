package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode

internal val closeButtonIconTotalWidth = 64.dp

internal val closeButtonTextTotalWidth = 120.dp

/**
 * Static Composition local instance to hold GalleroTopBarConfiguration globally.
 */
public val LocalGalleroTopBarConfiguration: ProvidableCompositionLocal<GalleroTopBarConfiguration> =
  compositionLocalOf { GalleroTopBarConfiguration() }

/**
 * The previews below change this one shared instance in place, so each preview sees the changes
 * made by the ones that ran before it.
 */
private val tobBarDefaultConfig = TopBarConfiguration(
  title = StyledText(
    true,
    "Scan Item",
    GalleroColor(Color.Green),
    false
  ),
  mode = TopBarMode.SOLID,
  statusBarMode = StatusBarMode.DARK,
  backgroundColor = GalleroColor(Color.Red),
  cancelButton = ButtonConfiguration(
    visible = true,
    text = "Abbrechen",
    foreground = ForegroundStyle(
      iconVisible = true,
      color = GalleroColor(Color.Green),
      false
    ),
    background = BackgroundStyle().apply {
      // With no stroke and a transparent fill, only the cancel button's text and icon are visible.
      strokeWidth = 0.0
      fillColor = GalleroColor(Color.Transparent)
    }
  )
)

/**
 * GalleroCommonTopBar composable is used when we use TopBarConfiguration instance.
 * @param modifier Modifier apply to the TopBarContent.
 * @param config configuration of type TopBarConfiguration to configure the top bar component.
 * @param goBack callback method invoke when click on navigation back button in the top app bar.
 * @param navBackIcon Navigation Back Icon
 * @param navButtonEnabled State of the navigation back button.
 *    * `True`: navigation button enabled.
 *    * `False`: navigation button disabled.
 * @param actions slot for actions, typically icons. Actions are right aligned starting from the edge.
 */
@Composable
public fun GalleroCommonTopBar(
  modifier: Modifier = Modifier,
  config: TopBarConfiguration,
  goBack: () -> Unit,
  navBackIcon: Painter = painterResource(io.gallero.sdk.ui_v2.common.R.drawable.close_24px),
  navButtonEnabled: Boolean = true,
  actions: @Composable (RowScope.() -> Unit) = {}
) {
  // Fixed at fully opaque so title and icons draw in their configured colours without dimming from
  // an inherited content alpha.
  CompositionLocalProvider(
    LocalContentAlpha provides 1f,
  ) {
    // The status bar stays transparent so the top bar colour shows behind it. Dark icons are used
    // only in DARK mode, and the bar is hidden only in HIDDEN mode.
    GalleroSystemBar(
      statusBarColor = Color.Transparent,
      isLightStatusBarIcons = config.statusBarMode != StatusBarMode.DARK,
      isSystemBarVisible = config.statusBarMode != StatusBarMode.HIDDEN
    )
    {
      // The body leaves the bar out in HIDDEN mode.
      GalleroCommonTopBarBody(config, modifier, navButtonEnabled, goBack, navBackIcon, actions)()
    }
  }
}

/**
 * GalleroDynamicTopBar is a composable is used to configure manually the top bar component. This is a
 * complete API that allows to configure the TopBar.
 * @param modifier Modifier apply to the TopBar container
 * @param title configuration of type StyledText to configure the top bar title.
 * @param mode configuration of type TopBarMode to configure the top bar mode.
 * @param backgroundColor configuration of type GalleroColor to configure the top bar container.
 * @param cancelButtonEnabled State of the navigation back button.
 *    * `True`: navigation button enabled.
 *    * `False`: navigation button disabled.
 * @param cancelButton configuration of type ButtonConfiguration to configure the top bar cancel button.
 * @param goBack callback method invoke when click on navigation back button in the top app bar.
 * @param navBackIcon Navigation Back Icon
 * @param actions slot for actions, typically icons. Actions are right aligned starting from the edge.
 */
@Composable
public fun GalleroDynamicTopBar(
  modifier: Modifier = Modifier,
  title: StyledText = StyledText(
    false,
    "Scan Item",
    GalleroColor("?sbColorOnPrimary", false)
  ),
  mode: TopBarMode = TopBarMode.SOLID,
  backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
  cancelButtonEnabled: Boolean = true,
  cancelButton: ButtonConfiguration = ButtonConfiguration(
    text = "Cancel",
    foreground = ForegroundStyle(
      iconVisible = true,
      color = GalleroColor("?sbColorOnPrimary", false)
    ),
    background = BackgroundStyle(
      fillColor = GalleroColor("#00000000", false),
      strokeColor = GalleroColor("#00000000", false),
      strokeWidth = 0.0
    )
  ),
  goBack: () -> Unit,
  navBackIcon: Painter = painterResource(io.gallero.sdk.ui_v2.common.R.drawable.close_24px),
  actions: @Composable (RowScope.() -> Unit) = {}
) {
  CompositionLocalProvider(
    LocalContentAlpha provides 1f,
  ) {
    // As in GalleroCommonTopBar, the bar is left out in HIDDEN mode.
    if (mode != TopBarMode.HIDDEN) {
      TopBarContent(
        modifier = modifier,
        topBarMode = mode,
        cancelButtonEnabled = cancelButtonEnabled,
        cancelButton = cancelButton,
        title = title,
        backgroundColor = backgroundColor,
        goBack = goBack,
        navBackIcon = navBackIcon,
        actions = actions
      )
    } else {
      // Takes no height, so the layout stays as if the bar were absent.
      Box(modifier = Modifier.height(0.dp))
    }
  }
}

/**
 * TopBarContent composable is the basic implementation for the TopBar.
 * In gradient mode the background color fades out to transparent.
 */
@Composable
public fun TopBarContent(
  modifier: Modifier,
  topBarMode: TopBarMode,
  cancelButtonEnabled: Boolean = true,
  cancelButton: ButtonConfiguration?,
  title: StyledText,
  backgroundColor: GalleroColor,
  goBack: () -> Unit,
  navBackIcon: Painter,
  actions: @Composable (RowScope.() -> Unit)
) {
  // A var because gradient mode swaps it for transparent once the brush is built.
  var topBarBackgroundColor = backgroundColor.colorOrPalette()

  val backgroundModifier = when (topBarMode) {
    TopBarMode.GRADIENT -> {
      // Fades top to bottom, from the configured colour to fully transparent.
      val gradientModifier = Modifier.background(
        brush = Brush.verticalGradient(
          colors = listOf(
            topBarBackgroundColor, Color.Transparent
          )
        ),
        alpha = 1f
      )
      // Cleared after the gradient has captured the configured colour, so TopAppBar's own solid
      // background does not paint over the gradient.
      topBarBackgroundColor = Color.Transparent
      gradientModifier
    }
    // Neither mode adds a background here. HIDDEN still draws the bar, so callers must skip the
    // bar themselves, as GalleroDynamicTopBar and GalleroCommonTopBarBody do.
    TopBarMode.SOLID,
    TopBarMode.HIDDEN -> {
      Modifier
    }
  }

  // The bar is at least 56 dp tall, has no elevation, and is padded by the safe area on every side
  // except the bottom.
  TopAppBar(
    modifier = modifier
      .then(backgroundModifier)
      .heightIn(min = 56.dp),
    backgroundColor = topBarBackgroundColor,
    elevation = 0.dp,
    contentPadding = getSaveAreaPadding(bottom = false)
  ) {

    TopBarContentRow(
      cancelButtonConfiguration = cancelButton,
      actions = actions,
      title = title,
      enable = cancelButtonEnabled,
      goBack = goBack,
      navBackIcon = navBackIcon
    )
  }
}

@Composable
@PreviewGallero
private fun TopBarPreview() {
  // White on the red background, so the close button stands out in the preview.
  tobBarDefaultConfig.cancelButton.foreground.color = GalleroColor(Color.White)
  GalleroCommonTopBar(
    config = tobBarDefaultConfig,
    navButtonEnabled = false,
    goBack = {},
    actions = {})
}

@Composable
@PreviewGallero
private fun TopBarPreviewNoIcon() {
  // Shows the cancel button as text only.
  tobBarDefaultConfig.cancelButton.foreground.iconVisible = false
  GalleroCommonTopBar(
    config = tobBarDefaultConfig,
    navButtonEnabled = false,
    goBack = {})
}

@Composable
@PreviewGallero
private fun TopBarPreviewNoIconNoTitle() {
  tobBarDefaultConfig.cancelButton.foreground.iconVisible = false
  tobBarDefaultConfig.title.text = ""
  GalleroCommonTopBar(
    config = tobBarDefaultConfig,
    navButtonEnabled = false,
    goBack = {})
}

@Composable
@PreviewGallero
private fun TopBarPreviewNoCloseButton() {
  // Hides the close button, leaving only the title in the bar.
  tobBarDefaultConfig.cancelButton.visible = false
  GalleroCommonTopBar(
    config = tobBarDefaultConfig,
    goBack = {})
}
