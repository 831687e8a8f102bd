/*
 * Checks the text pattern scanner on rendered text. One scanner, built from a pattern of two
 * capitals, a dash and four digits, is shared by each test's scans. Each scan renders lines into
 * an image and runs the scanner on it, and the tests check validity, raw text and boxes.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The text pattern scanner the text pattern screen's frame handler feeds.
 */
@RunWith(RobolectricTestRunner::class)
class TextPatternScannerTest {

    /**
     * JUnit makes a new instance for each test, so the configuration change in the last test never
     * reaches the others. getOrThrow fails the test if the factory refuses the configuration.
     */
    private val scanner = TextPatternScannerFactory().create(TextPatternScannerConfiguration("[A-Z]{2}-\\d{4}")).getOrThrow()

    /**
     * use closes the rendered image once the scanner has run, and getOrThrow turns a failed run
     * into a test failure.
     */
    private fun scan(vararg lines: String) = textImage(*lines, monospace = false).use { scanner.run(it).getOrThrow() }

    @Test
    fun configuredPatternIsFoundWithItsWordBox() {
        val result = scan("Order AB-1234 shipped today")
        assertTrue(result.validationSuccessful)
        assertEquals("AB-1234", result.rawText)
        assertEquals(listOf("AB-1234"), result.wordBoxes.map { it.text })
        // Joining the symbol boxes' characters gives back exactly the match, so there are symbols
        // only for "AB-1234" and none for the words around it.
        assertEquals("AB-1234", result.symbolBoxes.joinToString("") { it.symbol.toString() })
    }

    @Test
    fun textWithoutThePatternIsNotValid() {
        val result = scan("Order shipped today")
        assertFalse(result.validationSuccessful)
        // With no match, the raw text is still the whole recognized line.
        assertEquals("Order shipped today", result.rawText)
    }

    @Test
    fun invalidPatternIsRefusedAndTheOldOneKept() {
        // "([" has an unclosed group and class, so it is no valid regex.
        assertTrue(scanner.setConfiguration(TextPatternScannerConfiguration("([")) is Result.InvalidArgumentError)
        // After the refusal, the earlier pattern is still current and still used for scanning.
        assertEquals("[A-Z]{2}-\\d{4}", scanner.copyCurrentConfiguration().pattern)
        assertTrue(scan("Order AB-1234 shipped today").validationSuccessful)
    }
}
