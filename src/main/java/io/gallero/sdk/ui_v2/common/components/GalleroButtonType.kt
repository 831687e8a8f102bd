package io.gallero.sdk.ui_v2.common.components

/**
 * How a configured button is drawn, judged from its background: text only, outlined, or filled.
 */
enum class GalleroButtonType {
    Text,
    Outlined,
    Shape,
}
