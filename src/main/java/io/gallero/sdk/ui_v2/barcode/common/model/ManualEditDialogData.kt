package io.gallero.sdk.ui_v2.barcode.common.model

/**
 * State of the dialog that lets the user type an entry's count: which entry ([uuid]), its count
 * now and the largest count the dialog accepts.
 */
data class ManualEditDialogData(
    val uuid: String,
    val count: Int,
    val maxCount: Int = Int.MAX_VALUE,
)
