/*
 * Runs the document data extractor from its factory on a rendered two-line passport MRZ. The tests
 * check extraction, the filter of accepted types and cross-checking of several parts. extractor
 * takes the accepted root type names and is also called with none. passport fixes the first MRZ
 * line and varies the second. The two second lines differ only in one year digit and the digit
 * after the date, so the two parts disagree on the birth date alone.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sdk.documentdata.entity.RootDocumentType
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.textImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * extractDocumentDataFromImage and verifyDocument just behind the licence check: the extractor the
 * wrapper gets from the factory, reading a German passport through its MRZ.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentDataExtractorTest {

    private fun extractor(vararg accepted: String) = DocumentDataExtractorFactory().create(
        DocumentDataExtractorConfiguration(listOf(DocumentDataExtractorCommonConfiguration(accepted.toList())))
    ).getOrThrow()

    private fun passport(line2: String) = textImage("P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<", line2)

    private val born1964 = "C4K7T9H251D<<6408125F2702283<<<<<<<<<<<<<<<8"
    private val born1965 = "C4K7T9H251D<<6508128F2702283<<<<<<<<<<<<<<<8"

    @Test
    fun germanPassportIsExtractedThroughItsMrz() {
        // use releases the rendered image once run has returned.
        val result = passport(born1964).use { extractor("DePassport").run(it).getOrThrow() }
        assertEquals(DocumentDataExtractionStatus.OK, result.status)
        val document = DocumentDataExtractionResult(result.toJson()).document!!
        assertEquals(RootDocumentType.DePassport.name, document.type.name)
        assertEquals("MUSTERMANN", document.fieldByTypeName("Surname")!!.value!!.text)
        // The birth date is exposed as the single parsed value in ISO form.
        assertEquals("1964-08-12", document.fieldByTypeName("BirthDate")!!.parsedData.single().value)
        // The MRZ the passport was read through comes back as its single child document.
        assertEquals("MRZ", document.children.single().type.name)
    }

    @Test
    fun typeOutsideTheAcceptedOnesIsRefusedOrGivenAsMrz() {
        val refused = passport(born1964).use { extractor("DeIdCardBack").run(it).getOrThrow() }
        // Accepting only a type this passport is not gives ERROR_UNACCEPTABLE_DOCUMENT.
        assertEquals(DocumentDataExtractionStatus.ERROR_UNACCEPTABLE_DOCUMENT, refused.status)
        val asMrz = passport(born1964).use { extractor("MRZ").run(it).getOrThrow() }
        assertEquals(DocumentDataExtractionStatus.OK, asMrz.status)
        // Accepting MRZ returns the bare MRZ as the document instead of a passport.
        assertEquals("MRZ", asMrz.document!!.type.name)
    }

    @Test
    fun partsThatDisagreeFailVerification() {
        val extractor = extractor()
        fun part(line2: String): GenericDocument =
            GenericDocument(passport(line2).use { extractor.run(it).getOrThrow() }.document!!.toJson())
        val first = part(born1964)
        // A part and its clone agree on every field, so verification passes.
        assertTrue(extractor.verifyDocument(listOf(first, first.clone())).getOrThrow().verificationPassed)
        val report = extractor.verifyDocument(listOf(first, part(born1965))).getOrThrow()
        assertFalse(report.verificationPassed)
        // Each failed check reads field name, first value, != and second value, in the order the
        // parts were given.
        assertEquals(listOf("BIRTH_DATE: 1964-08-12 != 1965-08-12"), report.failedChecks)
    }

    @Test
    fun verifyingNoPartsIsAnError() {
        // An empty list is an InvalidArgumentError, not a passed verification.
        assertTrue(extractor().verifyDocument(emptyList()).errorOrNull() is Result.InvalidArgumentError)
    }
}
