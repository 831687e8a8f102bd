package io.gallero.sdk.barcode

/**
 * A barcode symbology. The scanner reports each item's format and reads only the formats its
 * configuration enables. [NONE] marks an item whose format is not known, such as one built by hand
 * from an expected value.
 */
enum class BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    PDF_417,
    QR_CODE,
    DATABAR,
    DATABAR_EXPANDED,
    UPC_A,
    UPC_E,
    CODE_25,
    MICRO_QR_CODE,
    MSI_PLESSEY,
    IATA_2_OF_5,
    INDUSTRIAL_2_OF_5,
    USPS_INTELLIGENT_MAIL,
    ROYAL_MAIL,
    JAPAN_POST,
    ROYAL_TNT_POST,
    AUSTRALIA_POST,
    DATABAR_LIMITED,
    GS1_COMPOSITE,
    MICRO_PDF_417,
    MAXI_CODE,
    RMQR_CODE,
    CODE_11,
    CODE_32,
    NONE,
    PHARMA_CODE,
    PHARMA_CODE_TWO_TRACK,
    PZN_7,
    PZN_8;

    /**
     * The JSON form is the constant's name, so renaming a constant changes the serialized value.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
         */
        @JvmStatic
        fun fromJson(json: String): BarcodeFormat = BarcodeFormat.valueOf(json)
    }
}
