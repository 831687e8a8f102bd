package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * Legacy pages whose image URIs are to be given again, in the JSON form of the legacy page adapter.
 */
data class SBDLegacyPageRefreshImageUrisArguments(
    val pages: List<Page> = emptyList()
)
