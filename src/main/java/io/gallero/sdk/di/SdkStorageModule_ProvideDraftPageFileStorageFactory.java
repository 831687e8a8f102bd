/*
 * Builds a DraftPageFileStorage by pulling a DraftPageStorageProcessor, a DraftPageStorage and a
 * FileIOProcessor from their providers and handing all three to
 * SdkStorageModule.provideDraftPageFileStorage. The providers stay unresolved until get, so each
 * get call fetches values from them again and reruns the module method. This class keeps no
 * instance between calls.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor;

public final class SdkStorageModule_ProvideDraftPageFileStorageFactory
    implements Factory<DraftPageFileStorage> {
  public final SdkStorageModule module;

  public final Provider<DraftPageStorageProcessor> processorProvider;

  public final Provider<DraftPageStorage> storageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Each provider has a distinct type argument, so passing them in the wrong order fails to
   * compile rather than miswiring at run time.
   */
  public SdkStorageModule_ProvideDraftPageFileStorageFactory(SdkStorageModule module,
      Provider<DraftPageStorageProcessor> processorProvider,
      Provider<DraftPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.processorProvider = processorProvider;
    this.storageProvider = storageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public DraftPageFileStorage get() {
    // Arguments resolve left to right: processor, then storage, then file I/O processor. An
    // exception from any provider stops the call before later providers or the module method run.
    return provideDraftPageFileStorage(module, processorProvider.get(), storageProvider.get(), fileIOProcessorProvider.get());
  }

  public static SdkStorageModule_ProvideDraftPageFileStorageFactory create(SdkStorageModule module,
      Provider<DraftPageStorageProcessor> processorProvider,
      Provider<DraftPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new SdkStorageModule_ProvideDraftPageFileStorageFactory(module, processorProvider,
        storageProvider, fileIOProcessorProvider);
  }

  public static DraftPageFileStorage provideDraftPageFileStorage(SdkStorageModule instance,
      DraftPageStorageProcessor processor, DraftPageStorage storage,
      FileIOProcessor fileIOProcessor) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideDraftPageFileStorage(processor, storage, fileIOProcessor));
  }
}
