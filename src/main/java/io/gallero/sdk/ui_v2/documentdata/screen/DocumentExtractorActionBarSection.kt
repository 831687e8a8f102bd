/*
 * Wraps the document extractor action bar so it stretches to the full width, passing the screen
 * configuration and view model straight through.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
internal fun DocumentExtractorActionBarSection(
    config: DocumentDataExtractorScreenConfiguration,
    viewModel: BaseDocumentDataExtractorViewModel,
) {
    DocumentExtractorActionBar(modifier = Modifier.fillMaxWidth(), configuration = config, model = viewModel)
}
