package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * The legacy page whose files are removed; only its pageId is used.
 */
class SBDRemoveLegacyPageParams(
    val page: Page
)
