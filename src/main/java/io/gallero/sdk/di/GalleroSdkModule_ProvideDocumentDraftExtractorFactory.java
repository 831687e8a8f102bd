/*
 * Supplies a DocumentDraftExtractor from GalleroSdkModule.provideDocumentDraftExtractor, given a
 * CombinedDocumentDraftExtractor and a MultipleDocumentsDraftExtractor taken from their providers.
 * The combined extractor is itself provided from a DocumentStoreStrategy, so asking for this
 * extractor also pulls in that chain. Construction stores only the module and the two providers.
 * Each get resolves both extractors again and calls the module again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor;
import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor;

public final class GalleroSdkModule_ProvideDocumentDraftExtractorFactory
    implements Factory<DocumentDraftExtractor> {
  public final GalleroSdkModule module;

  public final Provider<CombinedDocumentDraftExtractor>
      combinedDocumentDraftExtractorProvider;

  public final Provider<MultipleDocumentsDraftExtractor>
      multipleDocumentsDraftExtractorProvider;

  public GalleroSdkModule_ProvideDocumentDraftExtractorFactory(
      GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider) {
    this.module = module;
    this.combinedDocumentDraftExtractorProvider = combinedDocumentDraftExtractorProvider;
    this.multipleDocumentsDraftExtractorProvider = multipleDocumentsDraftExtractorProvider;
  }

  @Override
  public DocumentDraftExtractor get() {
    // Both extractors are resolved eagerly, combined first and then multiple, before the module
    // method runs. Both are therefore built on every call, whatever the module does with them. A
    // failure building the combined one means the multiple-documents provider is never asked.
    return provideDocumentDraftExtractor(
        module,
        combinedDocumentDraftExtractorProvider.get(),
        multipleDocumentsDraftExtractorProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentDraftExtractorFactory create(
      GalleroSdkModule module,
      Provider<CombinedDocumentDraftExtractor> combinedDocumentDraftExtractorProvider,
      Provider<MultipleDocumentsDraftExtractor> multipleDocumentsDraftExtractorProvider) {
    return new GalleroSdkModule_ProvideDocumentDraftExtractorFactory(
        module,
        combinedDocumentDraftExtractorProvider,
        multipleDocumentsDraftExtractorProvider);
  }

  /**
   * Static route for callers that already hold both extractors; it applies the same null check.
   */
  public static DocumentDraftExtractor provideDocumentDraftExtractor(
      GalleroSdkModule instance,
      CombinedDocumentDraftExtractor combinedDocumentDraftExtractor,
      MultipleDocumentsDraftExtractor multipleDocumentsDraftExtractor) {
    // A null extractor from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDocumentDraftExtractor(
            combinedDocumentDraftExtractor, multipleDocumentsDraftExtractor));
  }
}
