/*
 * Supplies a Cleaner built by GalleroSdkModule.provideCleaner from a DocumentStoreStrategy, a
 * PageStorageProcessor and a DraftPageStorageProcessor, each taken from its own provider. The
 * constructor and create only store the module and providers. get resolves the three processors in
 * parameter order and then calls the module. Nothing is cached here, so repeated get calls resolve
 * every dependency again and produce a new call to the module each time.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor;

/**
 * Holds no mutable state; all fields are final and set once in the constructor.
 */
public final class GalleroSdkModule_ProvideCleanerFactory implements Factory<Cleaner> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  public final Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider;

  public GalleroSdkModule_ProvideCleanerFactory(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
    this.draftPageStorageProcessorProvider = draftPageStorageProcessorProvider;
  }

  @Override
  public Cleaner get() {
    // Evaluated left to right: the document store strategy first, then the page processor, then
    // the draft page processor. An exception from an earlier provider means the later ones are
    // never asked.
    return provideCleaner(
        module,
        documentStoreStrategyProvider.get(),
        pageStorageProcessorProvider.get(),
        draftPageStorageProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvideCleanerFactory create(
      GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageStorageProcessor> pageStorageProcessorProvider,
      Provider<DraftPageStorageProcessor> draftPageStorageProcessorProvider) {
    return new GalleroSdkModule_ProvideCleanerFactory(
        module,
        documentStoreStrategyProvider,
        pageStorageProcessorProvider,
        draftPageStorageProcessorProvider);
  }

  /**
   * Static entry point for callers that already hold the three dependencies and want the same null
   * check without going through providers.
   */
  public static Cleaner provideCleaner(
      GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy,
      PageStorageProcessor pageStorageProcessor,
      DraftPageStorageProcessor draftPageStorageProcessor) {
    // A null Cleaner from the module raises a NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(
        instance.provideCleaner(
            documentStoreStrategy, pageStorageProcessor, draftPageStorageProcessor));
  }
}
