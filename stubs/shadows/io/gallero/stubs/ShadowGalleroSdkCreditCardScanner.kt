// Stand-in for the SDK's native credit card scanner (GalleroSdkCreditCardScanner): Tesseract reads the card, the card rules check it.
package io.gallero.stubs

import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningResult
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.creditcard.GalleroSdkCreditCardScanner
import io.gallero.sdk.creditcard.entity.CreditCard
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.RealObject

/**
 * Finds the card number (13 to 19 digits, in groups) and checks its Luhn digit, the expiry date
 * (MM/YY) and the cardholder's name (a line of two or more words of letters below the number).
 */
@Implements(GalleroSdkCreditCardScanner::class)
class ShadowGalleroSdkCreditCardScanner {

    @RealObject
    private lateinit var real: GalleroSdkCreditCardScanner

    private var configuration = CreditCardScannerConfiguration()

    @Implementation
    protected fun initNative(configuration: CreditCardScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
        return Result.Success.UNIT
    }

    @Implementation
    protected fun runNative(image: ImageRef): Result<CreditCardScanningResult> {
        val bitmap = when (val b = image.toBitmap()) {
            is Result.Success -> b.data
            is Result.Failure -> return b
        }
        val (detectionStatus, _) = RecognizerDocuments.detectPage(bitmap)
        val lines = RecognizerOcr.read(bitmap).lines
        val numberLine = lines.firstOrNull { NUMBER.matches(it.text) && it.text.count(Char::isDigit) in 13..19 }
            ?: return Result.Success(CreditCardScanningResult(detectionStatus, CreditCardScanningStatus.ERROR_NOTHING_FOUND, null))
        val number = numberLine.text.filter { it.isDigit() }
        val numberValid = luhn(number)

        val expiry = lines.firstNotNullOfOrNull { line -> EXPIRY.find(line.text)?.let { line to it.value.replace(" ", "") } }
        val holder = lines.firstOrNull { it.box.top > numberLine.box.top && HOLDER.matches(it.text) && LABELS.none { label -> label in it.text } }

        fun quad(box: Rect) = RecognizerDocuments.quad(box, bitmap.width, bitmap.height)
        val doc = CreditCard.DOCUMENT_TYPE
        val fields = listOfNotNull(
            RecognizerDocuments.field(
                doc, CreditCard.FieldNames.CARD_NUMBER, number,
                if (numberValid) FieldValidationStatus.CONFIRMED else FieldValidationStatus.INVALID,
                numberLine.confidence, quad(numberLine.box)
            ),
            expiry?.let { (line, value) ->
                RecognizerDocuments.field(doc, CreditCard.FieldNames.EXPIRY_DATE, value, FieldValidationStatus.VALID, line.confidence, quad(line.box))
            },
            holder?.let {
                RecognizerDocuments.field(doc, CreditCard.FieldNames.CARDHOLDER_NAME, it.text, FieldValidationStatus.VALID, it.confidence, quad(it.box))
            }
        )
        val cardBox = Rect(numberLine.box).apply {
            expiry?.let { union(it.first.box) }
            holder?.let { union(it.box) }
        }
        val complete = numberValid &&
            (expiry != null || !configuration.requireExpiryDate) &&
            (holder != null || !configuration.requireCardholderName)
        return Result.Success(
            CreditCardScanningResult(
                detectionStatus,
                if (complete) CreditCardScanningStatus.SUCCESS else CreditCardScanningStatus.INCOMPLETE,
                RecognizerDocuments.document(doc, fields, quad(cardBox))
            )
        )
    }

    /**
     * Nothing is held between calls.
     */
    @Implementation
    fun disposeNative() = Unit

    companion object {
        private val NUMBER = Regex("""\d{4}(?: ?\d{2,7}){2,4}""")
        private val EXPIRY = Regex("""\b(0[1-9]|1[0-2]) ?/ ?\d{2}\b""")
        private val HOLDER = Regex("""[A-Z][A-Z.'-]*(?: [A-Z][A-Z.'-]*)+""")
        private val LABELS = listOf("VALID", "THRU", "EXPIRES", "MONTH", "YEAR", "BANK", "CARD")

        /**
         * Luhn: from the right, every second digit doubled (minus 9 above 9); the sum ends in 0.
         */
        fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0
    }
}
