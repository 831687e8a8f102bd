package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * The legacy page whose image is graded, and optionally the size its longer side is scaled down
 * to before the analysis.
 */
class SBDAnalyzePageQualityArgs(
    val page: Page,
    val imageSizeLimit: Page.Size? = null
)
