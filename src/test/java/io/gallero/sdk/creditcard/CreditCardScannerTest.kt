/*
 * Runs the credit card scanner from its factory on rendered text lines and checks the number,
 * expiry and holder fields and the status they lead to. scan builds a fresh scanner on each call,
 * renders the lines in a proportional 44 pt font and releases the image with use once run returns.
 * A full card is expected to give SUCCESS. A bad number or a missing holder gives INCOMPLETE, and
 * lines without a card number give ERROR_NOTHING_FOUND.
 */
package io.gallero.sdk.creditcard

import io.gallero.sdk.creditcard.entity.CreditCard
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
 * scanCreditCardFromImage just behind the licence check: the scanner the wrapper gets from the factory.
 */
@RunWith(RobolectricTestRunner::class)
class CreditCardScannerTest {

    private fun scan(vararg lines: String, configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration()) =
        CreditCardScannerFactory().create(configuration).getOrThrow().let { scanner ->
            textImage(*lines, monospace = false, size = 44f).use { scanner.run(it).getOrThrow() }
        }

    @Test
    fun cardWithValidNumberExpiryAndHolderIsComplete() {
        val result = scan("GALLERO BANK", "4111 1111 1111 1111", "VALID THRU 12/28", "JOHN Q SMITH")
        assertEquals(CreditCardScanningStatus.SUCCESS, result.scanningStatus)
        // The card is read from a result rebuilt from JSON, so the fields are checked after
        // serialisation.
        val card = CreditCardScanningResult(result.toJson()).creditCard!!
        assertTrue(CreditCard(card).cardNumber.isValid)
        // The spaces of the printed number are gone from the field text.
        assertEquals("4111111111111111", card.fieldByTypeName("CardNumber")!!.value!!.text)
        assertEquals("12/28", card.fieldByTypeName("ExpiryDate")!!.value!!.text)
        assertEquals("JOHN Q SMITH", card.fieldByTypeName("CardholderName")!!.value!!.text)
    }

    @Test
    fun cardNumberWithBadLuhnDigitIsRefused() {
        // Only the last digit differs from the valid number, so the number fails the Luhn check.
        val result = scan("GALLERO BANK", "4111 1111 1111 1112", "VALID THRU 12/28", "JOHN Q SMITH")
        assertEquals(CreditCardScanningStatus.INCOMPLETE, result.scanningStatus)
        assertFalse(CreditCard(result.creditCard!!).cardNumber.isValid)
    }

    @Test
    fun missingHolderIsIncompleteUnlessNotRequired() {
        val lines = arrayOf("4111 1111 1111 1111", "VALID THRU 12/28")
        // Without a holder line the default configuration gives INCOMPLETE.
        assertEquals(CreditCardScanningStatus.INCOMPLETE, scan(*lines).scanningStatus)
        // With requireCardholderName false the holder is optional, so the same lines reach
        // SUCCESS.
        val lenient = CreditCardScannerConfiguration(requireCardholderName = false)
        assertEquals(CreditCardScanningStatus.SUCCESS, scan(*lines, configuration = lenient).scanningStatus)
    }

    @Test
    fun imageWithoutCardNumberFindsNothing() {
        // A bank name and a holder without a number count as nothing found, not as INCOMPLETE.
        val result = scan("GALLERO BANK", "JOHN Q SMITH")
        assertEquals(CreditCardScanningStatus.ERROR_NOTHING_FOUND, result.scanningStatus)
        assertNull(result.creditCard)
    }
}
