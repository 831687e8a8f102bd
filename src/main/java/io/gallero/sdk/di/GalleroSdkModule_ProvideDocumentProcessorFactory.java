/*
 * Builds the DraftDocumentProcessor by handing a SapManager, a DocumentStoreStrategy, a
 * ComposerFactory and a ProcessorMonitor<Document> to the module's provideDocumentProcessor
 * method. The four providers are held from construction. Each get() call resolves all four and
 * then delegates to the static helper, which also rejects a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.DraftDocumentProcessor;
import io.gallero.sdk.docprocessing.ProcessorMonitor;
import io.gallero.sdk.docprocessing.compose.ComposerFactory;
import io.gallero.sdk.entity.Document;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;

public final class GalleroSdkModule_ProvideDocumentProcessorFactory implements Factory<DraftDocumentProcessor> {
  /**
   * Module instance whose provideDocumentProcessor does the actual construction. It is passed in
   * and is never created here.
   */
  public final GalleroSdkModule module;

  public final Provider<SapManager> sapManagerProvider;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public final Provider<ComposerFactory> composerFactoryProvider;

  public final Provider<ProcessorMonitor<Document>> processorMonitorProvider;

  public GalleroSdkModule_ProvideDocumentProcessorFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> processorMonitorProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.composerFactoryProvider = composerFactoryProvider;
    this.processorMonitorProvider = processorMonitorProvider;
  }

  @Override
  public DraftDocumentProcessor get() {
    // Java evaluates the arguments left to right, so the providers are asked in the order
    // SapManager, store strategy, composer factory, then monitor. If one of them throws, the later
    // ones are never requested and the module is never called.
    return provideDocumentProcessor(module, sapManagerProvider.get(), documentStoreStrategyProvider.get(), composerFactoryProvider.get(), processorMonitorProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentProcessorFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<ComposerFactory> composerFactoryProvider,
      Provider<ProcessorMonitor<Document>> processorMonitorProvider) {
    return new GalleroSdkModule_ProvideDocumentProcessorFactory(module, sapManagerProvider, documentStoreStrategyProvider, composerFactoryProvider, processorMonitorProvider);
  }

  public static DraftDocumentProcessor provideDocumentProcessor(GalleroSdkModule instance,
      SapManager sapManager, DocumentStoreStrategy documentStoreStrategy,
      ComposerFactory composerFactory, ProcessorMonitor<Document> processorMonitor) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentProcessor(sapManager, documentStoreStrategy, composerFactory, processorMonitor));
  }
}
