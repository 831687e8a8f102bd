package io.gallero.sdk.ui_v2.common.theme

/**
 * The screen texts by key. Configurations name a text as "?key"; the screen looks the key up here
 * and shows the key itself when it has no text for it.
 */
class Localization(val localizedStrings: Map<String, String> = emptyMap()) {

    operator fun get(key: String): String = localizedStrings[key] ?: key
}
