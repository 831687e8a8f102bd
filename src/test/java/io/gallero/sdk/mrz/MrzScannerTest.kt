package io.gallero.sdk.mrz

import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * scanMrzFromImage just behind the licence check: the scanner the wrapper gets from the factory.
 */
@RunWith(RobolectricTestRunner::class)
class MrzScannerTest {

    private val scanner = MrzScannerFactory().create(MrzScannerConfiguration()).getOrThrow()

    private fun scan(vararg lines: String) = textImage(*lines).use { scanner.run(it).getOrThrow() }

    private fun status(result: MrzScannerResult, field: String) = result.document!!.fieldByTypeName(field)!!.validationStatus

    @Test
    fun td3PassportGivesItsFieldsWithValidCheckDigits() {
        val result = scan("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        assertTrue(result.success)
        val document = MrzScannerResult(result.toJson()).document!!
        assertEquals("ERIKSSON", document.fieldByTypeName("Surname")!!.value!!.text)
        assertEquals("ANNA MARIA", document.fieldByTypeName("GivenNames")!!.value!!.text)
        assertEquals("L898902C3", document.fieldByTypeName("DocumentNumber")!!.value!!.text)
        assertEquals("UTO", document.fieldByTypeName("Nationality")!!.value!!.text)
        assertEquals("1974-08-12", document.fieldByTypeName("BirthDate")!!.parsedData.single().value)
        assertEquals(FieldValidationStatus.CONFIRMED, status(result, "CheckDigitGeneral"))
    }

    @Test
    fun wrongCheckDigitIsReported() {
        // Birth date check digit 3 instead of 2.
        val result = scan("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408123F1204159ZE184226B<<<<<10")
        assertFalse(result.success)
        assertEquals(FieldValidationStatus.INVALID, status(result, "BirthDate"))
        assertEquals(FieldValidationStatus.INVALID, status(result, "CheckDigitBirthDate"))
        assertEquals(FieldValidationStatus.CONFIRMED, status(result, "DocumentNumber"))
    }

    @Test
    fun td1IdCardIsReadFromThreeLines() {
        val result = scan("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
        assertTrue(result.success)
        assertEquals("D23145890", result.document!!.fieldByTypeName("DocumentNumber")!!.value!!.text)
        assertEquals("ERIKSSON", result.document!!.fieldByTypeName("Surname")!!.value!!.text)
    }

    @Test
    fun imageWithoutZoneGivesNoDocument() {
        val result = scan("NO MACHINE READABLE ZONE HERE")
        assertFalse(result.success)
        assertNull(result.document)
    }
}
