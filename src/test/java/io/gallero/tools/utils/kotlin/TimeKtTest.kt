/*
 * Checks millisToHumanReadable: zero gives 0s, and once hours show, the zero units between them
 * and the milliseconds are kept.
 */
package io.gallero.tools.utils.kotlin

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeKtTest {
    @Test
    fun zeroUnitsBelowTheLargestShownUnitAreKept() {
        assertEquals("0s", millisToHumanReadable(0))
        assertEquals("5ms", millisToHumanReadable(5))
        assertEquals("1h 0m 0s 5ms", millisToHumanReadable(3_600_005))
        assertEquals("2m 3s", millisToHumanReadable(123_000))
    }
}
