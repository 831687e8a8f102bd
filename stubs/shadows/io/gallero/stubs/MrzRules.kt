// Stand-in helper for the SDK's native MRZ parsing: the ICAO 9303 rules for TD1, TD2 and TD3 zones.
package io.gallero.stubs

import io.gallero.sdk.genericdocument.CommonFieldType
import io.gallero.sdk.genericdocument.FieldValidationStatus

/**
 * Finds a machine readable zone among OCR'd lines, repairs the usual OCR confusions by position
 * (letters where the format has letters, digits where it has digits), and checks every check
 * digit (weights 7, 3, 1; A-Z count 10-35, '<' counts 0).
 */
internal object MrzRules {

    const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<"

    enum class Format(val lines: Int, val length: Int) { TD1(3, 30), TD2(2, 36), TD3(2, 44) }

    /**
     * One field of the zone: [line] and the character range [start, end) it was read from.
     */
    class MrzField(
        val name: String,
        val value: String,
        val status: FieldValidationStatus,
        val line: Int,
        val start: Int,
        val end: Int,
        val commonType: CommonFieldType? = null,
        val isoDate: String? = null
    )

    class Mrz(val format: Format, val lines: List<String>, val sourceLines: List<Int>, val fields: List<MrzField>) {
        /**
         * True when every check digit of the zone holds.
         */
        val valid: Boolean get() = fields.none { it.status == FieldValidationStatus.INVALID }
        val raw: String get() = lines.joinToString("\n")
        fun field(name: String): MrzField? = fields.firstOrNull { it.name == name }
    }

    /**
     * The zone in [ocrLines] (top to bottom), or null when no run of lines has an MRZ's shape.
     */
    fun find(ocrLines: List<String>): Mrz? {
        val cleaned = ocrLines.map { line -> line.uppercase().filter { it in ALPHABET } }
        for (format in listOf(Format.TD3, Format.TD2, Format.TD1)) {
            for (first in 0..cleaned.size - format.lines) {
                val run = cleaned.subList(first, first + format.lines)
                // A line shorter still may have lost fillers from a run of '<': taken when its check digits hold.
                if (run.all { it.length in format.length - 2..format.length + 2 || it.length < format.length && '<' in it } && run.any { '<' in it }) {
                    val lines = run.map { fit(it, format.length) }
                    val mrz = parse(format, lines, (first until first + format.lines).toList())
                    if (mrz.valid || run.all { it.length >= format.length - 2 }) return mrz
                }
            }
        }
        return null
    }

    /**
     * OCR miscounts long runs of fillers: a line of the wrong length is fixed in its longest run of
     * '<' (the last one of equal runs), or at its end when it has none.
     */
    private fun fit(line: String, length: Int): String {
        if (line.length == length) return line
        val run = Regex("<+").findAll(line).maxByOrNull { it.value.length * 1000 + it.range.first }
            ?: return line.take(length).padEnd(length, '<')
        val fixed = if (line.length > length) {
            line.removeRange(run.range.first, run.range.first + minOf(line.length - length, run.value.length))
        } else {
            line.replaceRange(run.range, run.value.padEnd(run.value.length + length - line.length, '<'))
        }
        return fixed.take(length).padEnd(length, '<')
    }

    fun checkDigit(data: String): Int = data.foldIndexed(0) { i, sum, c -> sum + value(c) * intArrayOf(7, 3, 1)[i % 3] } % 10

    private fun value(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'A'..'Z' -> c - 'A' + 10
        else -> 0
    }

    private fun digits(s: String) = s.map {
        when (it) { 'O', 'D', 'Q' -> '0'; 'I', 'L' -> '1'; 'Z' -> '2'; 'S' -> '5'; 'G' -> '6'; 'B' -> '8'; else -> it }
    }.joinToString("")

    private fun letters(s: String) = s.map {
        when (it) { '0' -> 'O'; '1' -> 'I'; '2' -> 'Z'; '5' -> 'S'; '6' -> 'G'; '8' -> 'B'; else -> it }
    }.joinToString("")

    private fun parse(format: Format, raw: List<String>, sourceLines: List<Int>): Mrz {
        val lines = raw.toMutableList()
        val fields = mutableListOf<MrzField>()
        // Repairs the characters in [start, end) of a line, so the zone and its fields agree.
        fun repair(line: Int, start: Int, end: Int, fix: (String) -> String) {
            lines[line] = lines[line].replaceRange(start, end, fix(lines[line].substring(start, end)))
        }
        fun text(line: Int, start: Int, end: Int) = lines[line].substring(start, end)
        fun plain(name: String, line: Int, start: Int, end: Int, type: CommonFieldType? = null, value: String = text(line, start, end).replace('<', ' ').trim()) =
            MrzField(name, value, FieldValidationStatus.VALID, line, start, end, type).also { fields += it }
        // A value protected by a check digit: both are CONFIRMED when the digit holds, INVALID otherwise.
        fun checked(name: String, line: Int, start: Int, end: Int, digitAt: Int, type: CommonFieldType? = null, date: Boolean = false): Boolean {
            val data = text(line, start, end)
            val digit = text(line, digitAt, digitAt + 1)
            val ok = (digit == "<" && data.all { it == '<' }) || digit == checkDigit(data).toString()
            val status = if (ok) FieldValidationStatus.CONFIRMED else FieldValidationStatus.INVALID
            val iso = if (date) isoDate(data, name == "BirthDate") else null
            fields += MrzField(name, data.replace('<', ' ').trim(), status, line, start, end, type, iso)
            fields += MrzField("CheckDigit$name", digit, status, line, digitAt, digitAt + 1)
            return ok
        }
        fun names(line: Int, start: Int, end: Int) {
            val parts = text(line, start, end).split("<<", limit = 2)
            fields += MrzField("Surname", parts[0].replace('<', ' ').trim(), FieldValidationStatus.VALID, line, start, end, CommonFieldType.SURNAME)
            fields += MrzField("GivenNames", parts.getOrElse(1) { "" }.replace('<', ' ').trim(), FieldValidationStatus.VALID, line, start, end, CommonFieldType.GIVEN_NAMES)
        }
        fun general(digitLine: Int, digitAt: Int, data: String) {
            val digit = text(digitLine, digitAt, digitAt + 1)
            val status = if (digit == checkDigit(data).toString()) FieldValidationStatus.CONFIRMED else FieldValidationStatus.INVALID
            fields += MrzField("CheckDigitGeneral", digit, status, digitLine, digitAt, digitAt + 1)
        }

        when (format) {
            Format.TD1 -> {
                repair(0, 2, 5, ::letters); repair(0, 14, 15, ::digits)
                repair(1, 0, 7, ::digits); repair(1, 7, 8, ::letters); repair(1, 8, 15, ::digits); repair(1, 15, 18, ::letters)
                repair(1, 29, 30, ::digits); repair(2, 0, 30, ::letters)
                plain("DocumentType", 0, 0, 2)
                plain("IssuingAuthority", 0, 2, 5, CommonFieldType.ISSUING_COUNTRY)
                checked("DocumentNumber", 0, 5, 14, 14)
                plain("OptionalData1", 0, 15, 30)
                checked("BirthDate", 1, 0, 6, 6, CommonFieldType.BIRTH_DATE, date = true)
                plain("Gender", 1, 7, 8, CommonFieldType.GENDER)
                checked("ExpiryDate", 1, 8, 14, 14, CommonFieldType.EXPIRY_DATE, date = true)
                plain("Nationality", 1, 15, 18, CommonFieldType.NATIONALITY)
                plain("OptionalData2", 1, 18, 29)
                names(2, 0, 30)
                general(1, 29, text(0, 5, 30) + text(1, 0, 7) + text(1, 8, 15) + text(1, 18, 29))
            }
            Format.TD2, Format.TD3 -> {
                val n = format.length
                repair(0, 2, 5, ::letters); repair(0, 5, n, ::letters)
                repair(1, 9, 10, ::digits); repair(1, 10, 13, ::letters); repair(1, 13, 20, ::digits)
                repair(1, 20, 21, ::letters); repair(1, 21, 28, ::digits); repair(1, n - 1, n, ::digits)
                plain("DocumentType", 0, 0, 2)
                plain("IssuingAuthority", 0, 2, 5, CommonFieldType.ISSUING_COUNTRY)
                names(0, 5, n)
                checked("DocumentNumber", 1, 0, 9, 9)
                plain("Nationality", 1, 10, 13, CommonFieldType.NATIONALITY)
                checked("BirthDate", 1, 13, 19, 19, CommonFieldType.BIRTH_DATE, date = true)
                plain("Gender", 1, 20, 21, CommonFieldType.GENDER)
                checked("ExpiryDate", 1, 21, 27, 27, CommonFieldType.EXPIRY_DATE, date = true)
                if (format == Format.TD3) {
                    repair(1, 42, 43, ::digits)
                    checked("PersonalNumber", 1, 28, 42, 42, CommonFieldType.PERSONAL_ID)
                } else {
                    plain("OptionalData1", 1, 28, 35)
                }
                general(1, n - 1, text(1, 0, 10) + text(1, 13, 20) + text(1, 21, n - 1))
            }
        }
        return Mrz(format, lines, sourceLines, fields)
    }

    /**
     * YYMMDD as YYYY-MM-DD, or null when it is no date. A birth year past this year's two digits
     * lies in the last century; expiry years lie in this one.
     */
    private fun isoDate(yymmdd: String, birth: Boolean): String? {
        if (!yymmdd.all { it.isDigit() }) return null
        val yy = yymmdd.substring(0, 2).toInt()
        val mm = yymmdd.substring(2, 4).toInt()
        val dd = yymmdd.substring(4, 6).toInt()
        if (mm !in 1..12 || dd !in 1..31) return null
        val thisYear = java.time.Year.now().value % 100
        val century = if (birth && yy > thisYear) 1900 else 2000
        return "%04d-%02d-%02d".format(century + yy, mm, dd)
    }
}
