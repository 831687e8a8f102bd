package io.gallero.sdk.ui_v2.common.components

/**
 * How the screens fit around the system bars: whether content keeps clear of the status bar at the
 * top and of the navigation bar at the bottom.
 */
data class GalleroTopBarConfiguration(
    val addStatusBarPadding: Boolean = true,
    val addNavigationBarPadding: Boolean = true,
)
