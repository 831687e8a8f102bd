package io.gallero.sdk.ui_v2.common

private val colorHex = Regex("^#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$")
private val colorHexWithAlpha = Regex("^#[0-9A-Fa-f]{8}$")

/** Whether the string is a colour code: "#RRGGBB", or eight hex digits with alpha. */
internal fun String.isColor(): Boolean = colorHex.matches(this)

/** Whether the string is a colour code with eight hex digits, i.e. carrying an alpha channel. */
internal fun String.isColorWithAlpha(): Boolean = colorHexWithAlpha.matches(this)
