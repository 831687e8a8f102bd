/*
 * Supplies the ProcessorMonitor<Document> by passing a DocumentStoreStrategy to the module's
 * provideDocumentProcessorMonitor method; the strategy is fetched from its provider at each get()
 * call. The static helper wraps that module call, so a null return fails with NullPointerException
 * instead of escaping.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.ProcessorMonitor;
import io.gallero.sdk.entity.Document;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;

public final class GalleroSdkModule_ProvideDocumentProcessorMonitorFactory implements Factory<ProcessorMonitor<Document>> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public GalleroSdkModule_ProvideDocumentProcessorMonitorFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
  }

  @Override
  public ProcessorMonitor<Document> get() {
    // The strategy is resolved on each call rather than in the constructor, so its provider is not
    // touched until a monitor is actually requested.
    return provideDocumentProcessorMonitor(module, documentStoreStrategyProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentProcessorMonitorFactory create(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider) {
    return new GalleroSdkModule_ProvideDocumentProcessorMonitorFactory(module, documentStoreStrategyProvider);
  }

  public static ProcessorMonitor<Document> provideDocumentProcessorMonitor(
      GalleroSdkModule instance, DocumentStoreStrategy documentStoreStrategy) {
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentProcessorMonitor(documentStoreStrategy));
  }
}
