/*
 * Supplies an IDocumentDataExtractorFactory straight from
 * GalleroSdkModule.provideDocumentDataExtractorFactory with no dependencies. Only the module is
 * stored, and each get calls the module method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;

public final class GalleroSdkModule_ProvideDocumentDataExtractorFactoryFactory
    implements Factory<IDocumentDataExtractorFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideDocumentDataExtractorFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IDocumentDataExtractorFactory get() {
    // No provider is consulted, so the result depends only on the module instance passed in at
    // construction.
    return provideDocumentDataExtractorFactory(module);
  }

  public static GalleroSdkModule_ProvideDocumentDataExtractorFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideDocumentDataExtractorFactoryFactory(module);
  }

  public static IDocumentDataExtractorFactory provideDocumentDataExtractorFactory(
      GalleroSdkModule instance) {
    // Throws a NullPointerException if the module gives back null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDocumentDataExtractorFactory());
  }
}
