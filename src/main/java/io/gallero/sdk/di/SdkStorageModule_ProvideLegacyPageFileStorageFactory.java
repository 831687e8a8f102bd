/*
 * Builds the legacy package's PageFileStorage from a PageStorageProcessor, a LegacyPageStorage and
 * a FileIOProcessor, each resolved from its provider and passed to
 * SdkStorageModule.provideLegacyPageFileStorage. Resolution happens inside get, not at
 * construction, so every get call fetches the three dependencies anew and reruns the module
 * method. This class keeps no instance.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor;

public final class SdkStorageModule_ProvideLegacyPageFileStorageFactory
    implements Factory<PageFileStorage> {
  public final SdkStorageModule module;

  public final Provider<PageStorageProcessor> processorProvider;

  public final Provider<LegacyPageStorage> storageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Each provider is stored as given and not called here, so a provider that cannot yet supply a
   * value causes no failure until get runs.
   */
  public SdkStorageModule_ProvideLegacyPageFileStorageFactory(SdkStorageModule module,
      Provider<PageStorageProcessor> processorProvider,
      Provider<LegacyPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.processorProvider = processorProvider;
    this.storageProvider = storageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public PageFileStorage get() {
    // Arguments resolve left to right, processor first and file I/O processor last. If any
    // provider throws, the module method is not reached.
    return provideLegacyPageFileStorage(module, processorProvider.get(), storageProvider.get(), fileIOProcessorProvider.get());
  }

  public static SdkStorageModule_ProvideLegacyPageFileStorageFactory create(SdkStorageModule module,
      Provider<PageStorageProcessor> processorProvider,
      Provider<LegacyPageStorage> storageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new SdkStorageModule_ProvideLegacyPageFileStorageFactory(module, processorProvider,
        storageProvider, fileIOProcessorProvider);
  }

  public static PageFileStorage provideLegacyPageFileStorage(SdkStorageModule instance,
      PageStorageProcessor processor, LegacyPageStorage storage,
      FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.provideLegacyPageFileStorage(processor, storage, fileIOProcessor));
  }
}
