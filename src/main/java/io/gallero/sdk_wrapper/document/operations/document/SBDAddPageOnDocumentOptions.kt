/*
 * Options for adding pages: detection defaults to on, while filters and index default to null.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.imageprocessing.ParametricFilter

data class SBDAddPageOnDocumentOptions(
    val documentDetection: Boolean = true,
    val filters: List<ParametricFilter>? = null,
    val index: Int? = null
)
