/*
 * Supplies a CombinedDocumentDraftExtractor by resolving a DocumentStoreStrategy and passing it to
 * GalleroSdkModule.provideCombinedDocumentDraftExtractor. This extractor is itself one of the
 * inputs taken by the DocumentDraftExtractor provision. Each get resolves the strategy again and
 * calls the module again; this class caches nothing.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;

public final class GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory
    implements Factory<CombinedDocumentDraftExtractor> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(
      GalleroSdkModule module, Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
  }

  @Override
  public CombinedDocumentDraftExtractor get() {
    // The strategy is taken from the provider on each call, so whatever scoping that provider
    // applies decides whether extractors share one strategy.
    return provideCombinedDocumentDraftExtractor(module, documentStoreStrategyProvider.get());
  }

  public static GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory create(
      GalleroSdkModule module, Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    return new GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(
        module, documentStoreStrategyProvider);
  }

  /**
   * Usable without a factory instance when the strategy is already at hand.
   */
  public static CombinedDocumentDraftExtractor provideCombinedDocumentDraftExtractor(
      GalleroSdkModule instance, DocumentStoreStrategy documentStoreStrategy) {
    // Throws a NullPointerException if the module returns null for the extractor.
    return Preconditions.checkNotNullFromProvides(
        instance.provideCombinedDocumentDraftExtractor(documentStoreStrategy));
  }
}
