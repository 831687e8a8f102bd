// Stands in for the native engine's barcode document formats: GS1 element strings and vCards read by their published layouts.
package io.gallero.stubs

import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldDataFormat
import io.gallero.sdk.genericdocument.FieldParsedData
import io.gallero.sdk.genericdocument.FieldType
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.genericdocument.OcrResult
import java.util.Calendar

/**
 * Reads a barcode's text as the document formats the SDK knows: GS1 element strings (GS1 General
 * Specifications, section 3 and 7.8) and vCards (RFC 6350; versions 2.1 and 3.0 read the same way).
 */
object BarcodeDocumentRules {

    /** The group separator, which stands for FNC1 between GS1 elements. */
    const val GS = '\u001D'

    /**
     * The document of the first of [formats] that [text] is, or null when it is none of them.
     * [knownGs1] says the symbol itself marked the text as a GS1 element string (FNC1 first).
     */
    fun parse(text: String, formats: List<BarcodeDocumentFormat>, knownGs1: Boolean = false): GenericDocument? =
        formats.firstNotNullOfOrNull { format ->
            when (format) {
                BarcodeDocumentFormat.GS1 -> parseGs1(text, knownGs1)?.let { gs1Document(it) }
                BarcodeDocumentFormat.VCARD -> parseVCard(text)
            }
        }

    // ---- GS1 ----

    /**
     * One application identifier: [aiLength] digits long (the key may be its first digits), data
     * of exactly [length] characters when [fixed], else of 1 to [length]; [numeric] data is digits.
     */
    private class Ai(val aiLength: Int, val fixed: Boolean, val length: Int, val numeric: Boolean, val title: String)

    private fun fixedN(aiLength: Int, length: Int, title: String) = Ai(aiLength, true, length, true, title)
    private fun varN(aiLength: Int, length: Int, title: String) = Ai(aiLength, false, length, true, title)
    private fun varX(aiLength: Int, length: Int, title: String) = Ai(aiLength, false, length, false, title)

    /**
     * The application identifiers read, keyed by AI or by the AI's first digits where the last
     * digit is a parameter (decimal point position, sequence number). Titles are GS1's data titles.
     */
    private val AIS: Map<String, Ai> = buildMap {
        put("00", fixedN(2, 18, "SSCC"))
        put("01", fixedN(2, 14, "GTIN"))
        put("02", fixedN(2, 14, "CONTENT"))
        put("10", varX(2, 20, "BATCH/LOT"))
        put("11", fixedN(2, 6, "PROD DATE"))
        put("12", fixedN(2, 6, "DUE DATE"))
        put("13", fixedN(2, 6, "PACK DATE"))
        put("15", fixedN(2, 6, "BEST BEFORE or BEST BY"))
        put("16", fixedN(2, 6, "SELL BY"))
        put("17", fixedN(2, 6, "USE BY or EXPIRY"))
        put("20", fixedN(2, 2, "VARIANT"))
        put("21", varX(2, 20, "SERIAL"))
        put("22", varX(2, 20, "CPV"))
        put("30", varN(2, 8, "VAR. COUNT"))
        put("37", varN(2, 8, "COUNT"))
        put("90", varX(2, 30, "INTERNAL"))
        for (i in 91..99) put("$i", varX(2, 90, "INTERNAL"))
        put("235", varX(3, 28, "TPX"))
        put("240", varX(3, 30, "ADDITIONAL ID"))
        put("241", varX(3, 30, "CUST. PART No."))
        put("242", varN(3, 6, "MTO VARIANT"))
        put("243", varX(3, 20, "PCN"))
        put("250", varX(3, 30, "SECONDARY SERIAL"))
        put("251", varX(3, 30, "REF. TO SOURCE"))
        put("253", varX(3, 30, "GDTI"))
        put("254", varX(3, 20, "GLN EXTENSION COMPONENT"))
        put("255", varN(3, 25, "GCN"))
        put("400", varX(3, 30, "ORDER NUMBER"))
        put("401", varX(3, 30, "GINC"))
        put("402", fixedN(3, 17, "GSIN"))
        put("403", varX(3, 30, "ROUTE"))
        listOf("SHIP TO LOC", "BILL TO", "PURCHASE FROM", "SHIP FOR LOC", "LOC No.", "PAY TO", "PROD/SERV LOC", "PARTY")
            .forEachIndexed { i, title -> put("41$i", fixedN(3, 13, title)) }
        put("420", varX(3, 20, "SHIP TO POST"))
        put("421", varX(3, 12, "SHIP TO POST"))
        put("422", fixedN(3, 3, "ORIGIN"))
        put("423", varN(3, 15, "COUNTRY - INITIAL PROCESS."))
        put("424", fixedN(3, 3, "COUNTRY - PROCESS."))
        put("425", varN(3, 15, "COUNTRY - DISASSEMBLY"))
        put("426", fixedN(3, 3, "COUNTRY - FULL PROCESS"))
        put("427", varX(3, 3, "ORIGIN SUBDIVISION"))
        listOf("NHRN PZN", "NHRN CIP", "NHRN CN", "NHRN DRN", "NHRN AIM", "NHRN NDC")
            .forEachIndexed { i, title -> put("71$i", varX(3, 20, title)) }
        // Trade measures: 4-digit AIs whose last digit places the decimal point, 6 digits of data.
        for (p in 31..36) put("$p", fixedN(4, 6, "MEASURE"))
        put("310", fixedN(4, 6, "NET WEIGHT (kg)"))
        put("311", fixedN(4, 6, "LENGTH (m)"))
        put("312", fixedN(4, 6, "WIDTH (m)"))
        put("313", fixedN(4, 6, "HEIGHT (m)"))
        put("314", fixedN(4, 6, "AREA (m2)"))
        put("315", fixedN(4, 6, "NET VOLUME (l)"))
        put("316", fixedN(4, 6, "NET VOLUME (m3)"))
        put("320", fixedN(4, 6, "NET WEIGHT (lb)"))
        put("330", fixedN(4, 6, "GROSS WEIGHT (kg)"))
        put("340", fixedN(4, 6, "GROSS WEIGHT (lb)"))
        put("390", varN(4, 15, "AMOUNT"))
        put("391", varN(4, 18, "AMOUNT"))
        put("392", varN(4, 15, "PRICE"))
        put("393", varN(4, 18, "PRICE"))
        put("394", fixedN(4, 4, "PRCNT OFF"))
        put("395", fixedN(4, 6, "PRICE/UoM"))
        put("7001", fixedN(4, 13, "NSN"))
        put("7002", varX(4, 30, "MEAT CUT"))
        put("7003", fixedN(4, 10, "EXPIRY TIME"))
        put("7004", varN(4, 4, "ACTIVE POTENCY"))
        put("7005", varX(4, 12, "CATCH AREA"))
        put("7006", fixedN(4, 6, "FIRST FREEZE DATE"))
        put("7007", varN(4, 12, "HARVEST DATE"))
        put("7008", varX(4, 3, "AQUATIC SPECIES"))
        put("7009", varX(4, 10, "FISHING GEAR TYPE"))
        put("7010", varX(4, 2, "PROD METHOD"))
        put("7020", varX(4, 20, "REFURB LOT"))
        put("7021", varX(4, 20, "FUNC STAT"))
        put("7022", varX(4, 20, "REV STAT"))
        put("7023", varX(4, 30, "GIAI - ASSEMBLY"))
        put("703", varX(4, 30, "PROCESSOR # s"))
        put("8001", fixedN(4, 14, "DIMENSIONS"))
        put("8002", varX(4, 20, "CMT No."))
        put("8003", varX(4, 30, "GRAI"))
        put("8004", varX(4, 30, "GIAI"))
        put("8005", fixedN(4, 6, "PRICE PER UNIT"))
        put("8006", fixedN(4, 18, "ITIP"))
        put("8007", varX(4, 34, "IBAN"))
        put("8008", varN(4, 12, "PROD TIME"))
        put("8010", varX(4, 30, "CPID"))
        put("8011", varN(4, 12, "CPID SERIAL"))
        put("8012", varX(4, 20, "VERSION"))
        put("8013", varX(4, 25, "GMN"))
        put("8017", fixedN(4, 18, "GSRN - PROVIDER"))
        put("8018", fixedN(4, 18, "GSRN - RECIPIENT"))
        put("8019", varN(4, 10, "SRIN"))
        put("8020", varX(4, 25, "REF No."))
        put("8026", fixedN(4, 18, "ITIP CONTENT"))
        put("8110", varX(4, 70, "COUPON"))
        put("8111", fixedN(4, 4, "POINTS"))
        put("8112", varX(4, 70, "COUPON"))
        put("8200", varX(4, 70, "PRODUCT URL"))
    }

    /** AIs whose data ends with a GS1 mod-10 check digit (over the whole data, or its first digits). */
    private val CHECK_DIGIT_LENGTHS = mapOf(
        "00" to 18, "01" to 14, "02" to 14, "402" to 17, "8006" to 14, "8017" to 18, "8018" to 18, "8026" to 14
    ) + (0..7).associate { "41$it" to 13 }

    /** AIs whose data is a date, YYMMDD (DD 00 meaning the month's last day). */
    private val DATE_AIS = setOf("11", "12", "13", "15", "16", "17", "7006")

    /** Symbology identifiers (ISO/IEC 15424) that mark a symbol's data as a GS1 element string. */
    private val GS1_SYMBOLOGY_IDS = listOf("]C1", "]d2", "]Q3", "]e0", "]J1")

    /** One parsed element: its AI, the AI's title and its data. */
    class Gs1Element(val ai: String, val title: String, val data: String)

    private fun lookup(text: String, at: Int): Pair<String, Ai>? {
        for (keyLength in 4 downTo 2) {
            if (at + keyLength > text.length) continue
            val key = text.substring(at, at + keyLength)
            val ai = AIS[key] ?: continue
            if (at + ai.aiLength > text.length) return null
            val code = text.substring(at, at + ai.aiLength)
            return if (code.all { it.isDigit() }) code to ai else null
        }
        return null
    }

    private fun validData(ai: Ai, data: String): Boolean =
        data.isNotEmpty() &&
            (if (ai.fixed) data.length == ai.length else data.length <= ai.length) &&
            (!ai.numeric || data.all { it in '0'..'9' }) &&
            data.all { it.code in 0x21..0x7E || it == ' ' }

    /**
     * The elements of an element string, or null when it is not one. A string with no marker (no
     * symbology identifier, leading FNC1 or parentheses) is taken only when it starts with an
     * SSCC or GTIN whose check digit is right, since plain digits are mostly something else.
     */
    fun parseGs1(text: String, knownGs1: Boolean = false): List<Gs1Element>? {
        val trimmed = text.trim()
        if (trimmed.startsWith("(")) return parseBracketed(trimmed)
        var marked = knownGs1
        var body = trimmed
        GS1_SYMBOLOGY_IDS.firstOrNull { body.startsWith(it) }?.let { body = body.substring(it.length); marked = true }
        if (body.startsWith(GS)) { body = body.substring(1); marked = true }
        val elements = parseElementString(body) ?: return null
        if (!marked) {
            val first = elements.first()
            if (first.ai !in listOf("00", "01", "02") || checkDigitStatus(first) != FieldValidationStatus.CONFIRMED) return null
        }
        return elements
    }

    private fun parseElementString(body: String): List<Gs1Element>? {
        if (body.isEmpty()) return null
        val elements = mutableListOf<Gs1Element>()
        var at = 0
        while (at < body.length) {
            val (code, ai) = lookup(body, at) ?: return null
            at += code.length
            val data = if (ai.fixed) {
                if (at + ai.length > body.length) return null
                body.substring(at, at + ai.length).also { at += ai.length }
            } else {
                val end = body.indexOf(GS, at).let { if (it < 0) body.length else it }
                body.substring(at, end).also { at = end }
            }
            if (!validData(ai, data)) return null
            // A separator may follow any element (it must follow a variable-length one).
            if (at < body.length && body[at] == GS) at++
            elements += Gs1Element(code, ai.title, data)
        }
        return elements
    }

    private val BRACKETED = Regex("""\((\d{2,4})\)([^()]*)""")

    private fun parseBracketed(text: String): List<Gs1Element>? {
        val elements = mutableListOf<Gs1Element>()
        var at = 0
        while (at < text.length) {
            val match = BRACKETED.matchAt(text, at) ?: return null
            val code = match.groupValues[1]
            val (found, ai) = lookup(code, 0) ?: return null
            if (found != code || !validData(ai, match.groupValues[2])) return null
            elements += Gs1Element(code, ai.title, match.groupValues[2])
            at = match.range.last + 1
        }
        return elements.ifEmpty { null }
    }

    /** The human-readable form: each AI in parentheses followed by its data. */
    fun toHumanReadable(elements: List<Gs1Element>): String =
        elements.joinToString("") { "(${it.ai})${it.data}" }

    /** GS1's mod-10 check digit of [digits] (weights 3 and 1 from the right). */
    fun gs1CheckDigit(digits: String): Int {
        val sum = digits.reversed().mapIndexed { i, c -> (c - '0') * if (i % 2 == 0) 3 else 1 }.sum()
        return (10 - sum % 10) % 10
    }

    private fun checkDigitStatus(element: Gs1Element): FieldValidationStatus {
        val length = CHECK_DIGIT_LENGTHS[element.ai] ?: return FieldValidationStatus.VALID
        val digits = element.data.take(length)
        return if (gs1CheckDigit(digits.dropLast(1)) == digits.last() - '0') FieldValidationStatus.CONFIRMED
        else FieldValidationStatus.INVALID
    }

    /**
     * YYMMDD as an ISO date, the century chosen by GS1's rule (the year closest to now, at most
     * 49 years back or 50 ahead); null when month or day is out of range.
     */
    private fun isoDate(data: String): String? {
        val yy = data.substring(0, 2).toInt()
        val mm = data.substring(2, 4).toInt()
        val dd = data.substring(4, 6).toInt()
        if (mm !in 1..12) return null
        val now = Calendar.getInstance().get(Calendar.YEAR)
        val diff = yy - now % 100
        val century = now / 100 + when {
            diff >= 51 -> -1
            diff <= -50 -> 1
            else -> 0
        }
        val year = century * 100 + yy
        val lastDay = Calendar.getInstance().apply { clear(); set(year, mm - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val day = if (dd == 0) lastDay else dd
        if (day > lastDay) return null
        return "%04d-%02d-%02d".format(year, mm, day)
    }

    private fun gs1Document(elements: List<Gs1Element>): GenericDocument = GenericDocument(
        type = GenericDocumentType("GS1", "GS1 element string", "GS1"),
        fields = elements.map { element ->
            val date = if (element.ai in DATE_AIS) isoDate(element.data) else null
            field(
                name = element.ai,
                fullName = element.title,
                normalizedName = "GS1.${element.ai}",
                value = element.data,
                status = when {
                    element.ai in DATE_AIS -> if (date != null) FieldValidationStatus.VALID else FieldValidationStatus.INVALID
                    else -> checkDigitStatus(element)
                },
                parsed = date?.let { listOf(FieldParsedData(FieldDataFormat.ISO_DATE, it)) } ?: emptyList(),
            )
        },
        children = emptyList(),
        quad = emptyList(),
        quadInRoot = emptyList(),
        confidence = 1.0,
        confidenceWeight = 1.0,
    )

    // ---- vCard ----

    private val VCARD_NAMES = mapOf(
        "VERSION" to "Version", "FN" to "Formatted name", "N" to "Name", "NICKNAME" to "Nickname",
        "BDAY" to "Birthday", "ADR" to "Address", "TEL" to "Telephone number", "EMAIL" to "Email address",
        "TITLE" to "Title", "ROLE" to "Role", "ORG" to "Organization", "NOTE" to "Note", "URL" to "URL",
        "UID" to "Unique identifier", "GENDER" to "Gender", "LANG" to "Language", "TZ" to "Time zone",
        "GEO" to "Geographic position", "CATEGORIES" to "Categories", "REV" to "Revision", "IMPP" to "Instant messaging",
    )

    /** Properties whose value is a list of components separated by ';'. */
    private val STRUCTURED = setOf("N", "ADR", "ORG")

    /**
     * The vCard [text] holds, or null when it is not one (it must begin with BEGIN:VCARD and end
     * with END:VCARD). Folded lines are joined; each property but BEGIN and END becomes a field
     * named by the property, its value unescaped (the components of N, ADR and ORG joined by ", ").
     */
    fun parseVCard(text: String): GenericDocument? {
        // Unfold: a line break followed by a space or tab continues the line (RFC 6350, 3.2).
        val lines = text.trim().replace(Regex("\r?\n[ \t]"), "").split(Regex("\r?\n")).filter { it.isNotBlank() }
        if (lines.size < 2 || !lines.first().trim().equals("BEGIN:VCARD", ignoreCase = true) ||
            !lines.last().trim().equals("END:VCARD", ignoreCase = true)) return null
        val fields = mutableListOf<Field>()
        for (line in lines.subList(1, lines.size - 1)) {
            val colon = line.indexOf(':')
            if (colon <= 0) return null
            // "item1.TEL;TYPE=cell" → TEL: the group before '.' and the parameters after ';' are dropped.
            val name = line.substring(0, colon).substringBefore(';').substringAfter('.').uppercase()
            if (name.isEmpty() || name == "BEGIN" || name == "END") continue
            val raw = line.substring(colon + 1)
            val value = if (name in STRUCTURED) {
                splitComponents(raw).map(::unescape).filter { it.isNotBlank() }.joinToString(", ")
            } else unescape(raw)
            val birthday = if (name == "BDAY") vCardDate(value) else null
            fields += field(
                name = name,
                fullName = VCARD_NAMES[name] ?: name,
                normalizedName = "VCard.$name",
                value = value,
                status = FieldValidationStatus.VALID,
                parsed = birthday?.let { listOf(FieldParsedData(FieldDataFormat.ISO_DATE, it)) } ?: emptyList(),
            )
        }
        return GenericDocument(
            type = GenericDocumentType("VCard", "vCard", "VCard"),
            fields = fields,
            children = emptyList(),
            quad = emptyList(),
            quadInRoot = emptyList(),
            confidence = 1.0,
            confidenceWeight = 1.0,
        )
    }

    /** Splits at ';' that is not escaped. */
    private fun splitComponents(value: String): List<String> {
        val parts = mutableListOf<String>()
        val current = StringBuilder()
        var i = 0
        while (i < value.length) {
            val c = value[i]
            if (c == '\\' && i + 1 < value.length) {
                current.append(c).append(value[i + 1]); i += 2; continue
            }
            if (c == ';') { parts += current.toString(); current.clear() } else current.append(c)
            i++
        }
        parts += current.toString()
        return parts
    }

    /** Undoes vCard escapes: \n and \N are line breaks, \, \; and \\ the characters themselves. */
    private fun unescape(value: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < value.length) {
            val c = value[i]
            if (c == '\\' && i + 1 < value.length) {
                val next = value[i + 1]
                out.append(if (next == 'n' || next == 'N') '\n' else next)
                i += 2
            } else {
                out.append(c); i++
            }
        }
        return out.toString()
    }

    /** A BDAY of YYYYMMDD or YYYY-MM-DD as an ISO date; null for other forms (such as --MMDD). */
    private fun vCardDate(value: String): String? {
        val match = Regex("""(\d{4})-?(\d{2})-?(\d{2})""").matchEntire(value.trim()) ?: return null
        val (y, m, d) = match.destructured
        return if (m.toInt() in 1..12 && d.toInt() in 1..31) "$y-$m-$d" else null
    }

    private fun field(
        name: String,
        fullName: String,
        normalizedName: String,
        value: String,
        status: FieldValidationStatus,
        parsed: List<FieldParsedData>,
    ) = Field(
        type = FieldType(name, fullName, normalizedName, null),
        value = OcrResult(value, 1.0),
        polygonInRoot = emptyList(),
        validationStatus = status,
        parsedData = parsed,
    )
}
