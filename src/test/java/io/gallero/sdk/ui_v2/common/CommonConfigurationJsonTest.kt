/*
 * Checks the common UI configuration types against their JSON form: button settings, colours, and
 * view finder kinds chosen by a _type key. Each test either builds a value, writes it with toJson
 * and reads it back, or reads JSON directly. It then compares with equals, so each check is only
 * as strict as these types' equality.
 */
package io.gallero.sdk.ui_v2.common

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CommonConfigurationJsonTest {

    @Test
    fun buttonConfigurationRoundTripsAndMissingKeysTakeDefaults() {
        // An empty object must equal the no-argument constructor, so every key left out falls back
        // to the same default as in Kotlin.
        assertEquals(ButtonConfiguration(), ButtonConfiguration(JSONObject()))
        val button = ButtonConfiguration(
            visible = false,
            text = "?retry",
            background = BackgroundStyle(GalleroColor("#112233FF", false), GalleroColor("?sbColorPrimary", false), 2.0),
            foreground = ForegroundStyle(iconVisible = false, useShadow = true),
        )
        // The JSON is turned into a string and parsed again before it is read, so the check covers
        // text output, not just the in-memory object.
        assertEquals(button, ButtonConfiguration(JSONObject(button.toJson().toString())))
    }

    @Test
    fun colorsAreReadAndWrittenAsRgbaButHeldAsArgb() {
        val style = BackgroundStyle(JSONObject("""{"fillColor":"#11223380"}"""))
        // The alpha byte moves from last to first when read, so #11223380 is held as #80112233,
        // and toJson restores the RGBA order.
        assertEquals("#80112233", style.fillColor.value)
        assertEquals("#11223380", style.toJson().getString("fillColor"))
    }

    @Test
    fun viewFinderKindComesFromTypeAndAnUnknownKindIsRejected() {
        val finder = BaseViewFinderConfiguration.invoke(mapOf("_type" to "PermanentViewFinderConfiguration"))
        assertEquals(PermanentViewFinderConfiguration(), finder)
        assertEquals("PermanentViewFinderConfiguration", finder.toJson().getString("_type"))
        assertThrows(IllegalArgumentException::class.java) {
            // A _type naming no known finder kind raises IllegalArgumentException instead of
            // falling back to a default finder.
            BaseViewFinderConfiguration.invoke(mapOf("_type" to "RoundFinder"))
        }
    }
}
