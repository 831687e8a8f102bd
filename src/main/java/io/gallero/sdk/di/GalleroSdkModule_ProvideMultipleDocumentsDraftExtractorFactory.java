/*
 * Supplies the MultipleDocumentsDraftExtractor from the module's no-argument
 * provideMultipleDocumentsDraftExtractor method; no other dependencies are involved.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.draft.MultipleDocumentsDraftExtractor;

public final class GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory implements Factory<MultipleDocumentsDraftExtractor> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public MultipleDocumentsDraftExtractor get() {
    // get() keeps no reference to what it returns, so each repeated call asks the module again.
    return provideMultipleDocumentsDraftExtractor(module);
  }

  public static GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideMultipleDocumentsDraftExtractorFactory(module);
  }

  public static MultipleDocumentsDraftExtractor provideMultipleDocumentsDraftExtractor(
      GalleroSdkModule instance) {
    // A null extractor from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMultipleDocumentsDraftExtractor());
  }
}
