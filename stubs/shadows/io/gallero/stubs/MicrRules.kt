// Stand-in helper for the SDK's native check recognizer: the E-13B MICR line's fields and the US routing number's check digit.
package io.gallero.stubs

/**
 * Parses a check's MICR line as OCR reads it, the E-13B symbols in their usual transliteration:
 * A = transit, B = amount, C = on-us, D = dash. A US line reads
 * `[C aux-on-us C] A routing A account C [check number]`, the check number standing in the
 * auxiliary on-us field on business checks.
 */
internal object MicrRules {

    const val ALPHABET = "0123456789ABCD"

    sealed class MicrLine(val raw: String)

    /**
     * A MICR line of a layout these rules do not know.
     */
    class Unknown(raw: String) : MicrLine(raw)

    class Us(
        raw: String,
        val transitNumber: String,
        val accountNumber: String?,
        val checkNumber: String?,
        val auxiliaryOnUs: String?
    ) : MicrLine(raw) {
        /**
         * The US routing number's check digit: 3, 7, 1 weights over its nine digits sum to a
         * multiple of 10.
         */
        val transitValid: Boolean
            get() = transitNumber.length == 9 && transitNumber.mapIndexed { i, c -> (c - '0') * intArrayOf(3, 7, 1)[i % 3] }.sum() % 10 == 0
    }

    private val TRANSIT = Regex("""A(\d{9})A""")
    private val AUX = Regex("""C([\dD]+)C\s*$""")

    /**
     * The first line holding a transit field, or null. A line made of MICR characters only, with
     * two transit symbols and a run of digits but no nine-digit transit field, is returned as
     * [Unknown].
     */
    fun find(ocrLines: List<String>): MicrLine? {
        for (line in ocrLines.map { it.replace(" ", "").uppercase() }) {
            val transit = TRANSIT.find(line)
            if (transit == null) {
                if (line.all { it in ALPHABET } && line.count { it == 'A' } >= 2 && line.count { it.isDigit() } >= 9) return Unknown(line)
                continue
            }
            val before = line.substring(0, transit.range.first)
            val after = line.substring(transit.range.last + 1).substringBefore('B')
            val onUs = after.split('C').map { it.replace("D", "") }
            val account = onUs.getOrNull(0)?.takeIf { it.isNotEmpty() }
            val trailing = onUs.getOrNull(1)?.takeIf { it.isNotEmpty() }
            val aux = AUX.find(before)?.groupValues?.get(1)?.replace("D", "")
            return Us(line, transit.groupValues[1], account, trailing ?: aux, aux)
        }
        return null
    }
}
