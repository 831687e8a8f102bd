/*
 * Gives every BarcodeFormat a fixed English display label through a when expression with no else
 * branch, so adding a format constant without a label here stops compilation.
 */
package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormat.*

/**
 * Maps barcode format to its string representation.
 */
fun BarcodeFormat.getName() = when (this) {
    AZTEC -> "Aztec"
    CODABAR -> "Codabar"
    CODE_39 -> "Code 39"
    CODE_93 -> "Code 93"
    CODE_128 -> "Code 128"
    DATA_MATRIX -> "Datamatrix"
    EAN_8 -> "EAN 8"
    EAN_13 -> "EAN 13"
    ITF -> "ITF"
    PDF_417 -> "PDF 417"
    // The QR label drops the word Code, as do Micro QR and RMQR below.
    QR_CODE -> "QR"
    DATABAR -> "Databar"
    DATABAR_EXPANDED -> "Databar Expanded"
    UPC_A -> "UPC A"
    UPC_E -> "UPC E"
    CODE_25 -> "Code 25"
    MICRO_QR_CODE -> "Micro QR"
    MSI_PLESSEY -> "MSI Plessey"
    IATA_2_OF_5 -> "IATA 2 of 5"
    INDUSTRIAL_2_OF_5 -> "Industrial 2 of 5"
    USPS_INTELLIGENT_MAIL -> "USPS Intelligent Mail"
    ROYAL_MAIL -> "Royal Mail"
    JAPAN_POST -> "Japan Post"
    ROYAL_TNT_POST -> "Royal TNT Post"
    AUSTRALIA_POST -> "Australian Post"
    DATABAR_LIMITED -> "Databar Limited"
    GS1_COMPOSITE -> "GS1 Composite"
    MICRO_PDF_417 -> "Micro PDF 417"
    MAXI_CODE -> "Maxicode"
    RMQR_CODE -> "RMQR"
    CODE_11 -> "Code 11"
    CODE_32 -> "Code 32"
    // NONE also gets a label, so callers can show it without a special case.
    NONE -> "None"
    PHARMA_CODE -> "Pharma Code"
    PHARMA_CODE_TWO_TRACK -> "Pharma Code Two Track"
    PZN_7 -> "PZN 7"
    PZN_8 -> "PZN 8"
}
