/*
 * Checks that one parser built for every accepted format turns barcode text into a typed document,
 * or reports that nothing matched. The shared parser is built once for each test instance through
 * the factory. Each test calls parse, unwraps the outer result with getOrThrow and then reads
 * parsedDocument, which is null when the text matched no format. Fields are looked up by their
 * type name, so most assertions follow GS1 application identifiers and vCard property names rather
 * than field positions.
 */
package io.gallero.sdk.barcode

import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.fieldByTypeName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The parser the wrapper's parseBarcodeDocument calls once its licence check has passed.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodeDocumentParserTest {

    /**
     * BarcodeDocumentFormat.entries is every value of the enum, so this parser accepts all
     * formats; getOrThrow turns a factory failure into a failed test at construction.
     */
    private val parser = BarcodeDocumentParserFactory().create(BarcodeDocumentFormat.entries).getOrThrow()

    @Test
    fun gs1ElementStringBecomesAGs1Document() {
        // GS1-128's symbology identifier, then GTIN, expiry, batch (variable length, so a GS ends
        // it) and serial.
        val result = parser.parse("]C1" + "01" + "09506000134352" + "17" + "201225" + "10" + "ABC123" + "\u001D" + "21" + "S-77").getOrThrow()

        // parsedDocument is set only on a match; the double-bang turns a miss into an exception
        // that fails the test here.
        val document = result.parsedDocument!!
        assertEquals("GS1", document.type.name)
        // The expected order 01, 17, 10, 21 is the order in which the identifiers appear in the
        // input.
        assertEquals(listOf("01", "17", "10", "21"), document.fields.map { it.type.name })
        assertEquals(FieldValidationStatus.CONFIRMED, document.fieldByTypeName("01")!!.validationStatus)
        // The six-digit expiry 201225 is read as year, month and day and exposed as the single
        // parsed value 2020-12-25.
        assertEquals("2020-12-25", document.fieldByTypeName("17")!!.parsedData.single().value)
        // The serial is the last element, so no GS is needed after S-77: its text runs to the end
        // of the input.
        assertEquals("S-77", document.fieldByTypeName("21")!!.value!!.text)
    }

    @Test
    fun aWrongGtinCheckDigitIsMarkedInvalid() {
        // This is the GTIN of the first test with its last digit changed from 2 to 3. It is
        // written in the bracketed form rather than with a symbology identifier and GS separators.
        val document = parser.parse("(01)09506000134353(10)X").getOrThrow().parsedDocument!!

        assertEquals(FieldValidationStatus.INVALID, document.fieldByTypeName("01")!!.validationStatus)
    }

    @Test
    fun vCardBecomesAVCardDocument() {
        // The vCard uses CRLF line ends, backslash escapes for comma and newline, and a NOTE line
        // folded onto a continuation line that starts with white space.
        val text = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;Dr.;\r\nFN:Jane Doe\r\nORG:Example\\, Inc.\r\n" +
            "TEL;TYPE=cell:+49 30 1234567\r\nEMAIL:jane@example.com\r\nNOTE:first line\\nsecond\r\n  line\r\nEND:VCARD"

        val document = parser.parse(text).getOrThrow().parsedDocument!!

        assertEquals("VCard", document.type.name)
        assertEquals("Jane Doe", document.fieldByTypeName("FN")!!.value!!.text)
        // The five semicolon-separated parts of N (Doe, Jane, empty, Dr., empty) come back as the
        // non-empty ones, joined with comma and space.
        assertEquals("Doe, Jane, Dr.", document.fieldByTypeName("N")!!.value!!.text)
        assertEquals("Example, Inc.", document.fieldByTypeName("ORG")!!.value!!.text)
        assertEquals("+49 30 1234567", document.fieldByTypeName("TEL")!!.value!!.text)
        // The escaped newline becomes a real one, and the fold is removed so that a single space
        // is left before line.
        assertEquals("first line\nsecond line", document.fieldByTypeName("NOTE")!!.value!!.text)
    }

    @Test
    fun otherTextIsNotRecognised() {
        // Text that matches no format still gives a successful Result; the miss shows only in
        // success and parsedDocument.
        val result = parser.parse("4006381333931 is just a number").getOrThrow()

        assertFalse(result.success)
        assertNull(result.parsedDocument)
    }

    @Test
    fun aFormatNotAcceptedIsNotRecognised() {
        val gs1Only = BarcodeDocumentParserFactory().create(listOf(BarcodeDocumentFormat.GS1)).getOrThrow()

        // A valid vCard, here with bare LF line ends, is still not recognised when only GS1 is
        // accepted.
        assertFalse(gs1Only.parse("BEGIN:VCARD\nFN:Jane Doe\nEND:VCARD").getOrThrow().success)
    }
}
