/*
 * Holds the pages list sent back by the legacy image URI refresh call.
 */
package io.gallero.sdk_wrapper.document.operations.legacy_page

import io.gallero.sdk.persistence.page.legacy.Page

data class SBDLegacyPageRefreshImageUrisResult(val pages: List<Page>)
