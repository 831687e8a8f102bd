/*
 * Supplies the IDocumentQualityAnalyzerFactory straight from the module's no-argument
 * provideDocumentQualityAnalyzerFactory, with no other dependencies.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;

public final class GalleroSdkModule_ProvideDocumentQualityAnalyzerFactoryFactory implements Factory<IDocumentQualityAnalyzerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideDocumentQualityAnalyzerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IDocumentQualityAnalyzerFactory get() {
    return provideDocumentQualityAnalyzerFactory(module);
  }

  public static GalleroSdkModule_ProvideDocumentQualityAnalyzerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideDocumentQualityAnalyzerFactoryFactory(module);
  }

  public static IDocumentQualityAnalyzerFactory provideDocumentQualityAnalyzerFactory(
      GalleroSdkModule instance) {
    // Any null from the module becomes a NullPointerException here. The static form also lets a
    // caller get the value without building this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentQualityAnalyzerFactory());
  }
}
