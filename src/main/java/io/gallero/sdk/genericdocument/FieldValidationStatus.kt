package io.gallero.sdk.genericdocument

enum class FieldValidationStatus {
    /**
     * The field value could not be validated.
     */
    INVALID,

    /**
     * A new field could not be identified and previously detected fields have been obstructed.
     */
    OBSTRUCTED,

    /**
     * The field has no validation status.
     */
    NONE,

    /**
     * The field has been extracted by text recognition and validated with a check digit.
     */
    CONFIRMED,

    /**
     * The field value has been inferred by using other dependent fields with a check digit.
     */
    INFERRED,

    /**
     * The field value has been extracted by text recognition.
     */
    VALID,

    /**
     * The field value has been ignored.
     */
    IGNORED;

    /**
     * The JSON form is the constant name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for any unknown name.
         */
        @JvmStatic fun fromJson(json: String): FieldValidationStatus = FieldValidationStatus.valueOf(json)
    }
}
