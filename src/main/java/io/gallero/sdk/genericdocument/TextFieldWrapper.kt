package io.gallero.sdk.genericdocument

/**
 * Typed view on a text [Field] of a [GenericDocument], as the document wrappers (checks, credit
 * cards) expose their fields.
 */
class TextFieldWrapper(val field: Field) {

    /**
     * True when the field's value passed the format's own rules: it was read and, where the format
     * has one, its check digit (or a digit inferred from it) confirmed it. A field without a value
     * or marked invalid is not valid.
     */
    val isValid: Boolean
        get() = this.field.value != null && this.field.validationStatus in VALID_STATUSES

    private companion object {
        private val VALID_STATUSES = setOf(
            FieldValidationStatus.VALID,
            FieldValidationStatus.CONFIRMED,
            FieldValidationStatus.INFERRED
        )
    }
}
