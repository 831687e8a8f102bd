/*
 * Builds a PageFileStorage from a DocumentPageStorageProcessor, a DocumentPageStorage and a
 * FileIOProcessor, each taken from its provider inside get and passed to
 * SdkStorageModule.providePageFileStorage. Its inputs follow the same pattern as the legacy and
 * draft file storage factories: a processor, a storage and a FileIOProcessor, here with the
 * document page types. No result is kept, so every get call resolves all three again and reruns
 * the module method.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.DocumentPageStorage;
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;

/**
 * Builds the PageFileStorage from io.gallero.sdk.persistence.page. The legacy package has a type
 * with the same simple name, so the imports decide which one this is.
 */
public final class SdkStorageModule_ProvidePageFileStorageFactory
    implements Factory<PageFileStorage> {
  public final SdkStorageModule module;

  public final Provider<DocumentPageStorageProcessor> processorProvider;

  public final Provider<DocumentPageStorage> storageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Providers are only stored here; none is called until get.
   */
  public SdkStorageModule_ProvidePageFileStorageFactory(SdkStorageModule module,
      Provider<DocumentPageStorageProcessor> processorProvider,
      Provider<DocumentPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.processorProvider = processorProvider;
    this.storageProvider = storageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public PageFileStorage get() {
    // Evaluation runs processor, then storage, then file I/O processor. A failure in any provider
    // stops the call before the module method runs, and a null from that method fails in
    // providePageFileStorage.
    return providePageFileStorage(module, processorProvider.get(), storageProvider.get(), fileIOProcessorProvider.get());
  }

  public static SdkStorageModule_ProvidePageFileStorageFactory create(SdkStorageModule module,
      Provider<DocumentPageStorageProcessor> processorProvider,
      Provider<DocumentPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new SdkStorageModule_ProvidePageFileStorageFactory(module, processorProvider,
        storageProvider, fileIOProcessorProvider);
  }

  public static PageFileStorage providePageFileStorage(SdkStorageModule instance,
      DocumentPageStorageProcessor processor, DocumentPageStorage storage,
      FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.providePageFileStorage(processor, storage, fileIOProcessor));
  }
}
