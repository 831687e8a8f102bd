/*
 * Builds a DocumentPageStorage by resolving PageStorageSettings and DocumentStorage from their
 * providers and passing both to SdkStorageModule.provideDocumentPageStorage. Both dependencies are
 * fetched on every get call, and this class keeps no result. Whether instances are shared
 * therefore depends on the providers and the module.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.page.DocumentPageStorage;
import io.gallero.sdk.persistence.page.PageStorageSettings;

public final class SdkStorageModule_ProvideDocumentPageStorageFactory
    implements Factory<DocumentPageStorage> {
  public final SdkStorageModule module;

  public final Provider<PageStorageSettings> settingsProvider;

  public final Provider<DocumentStorage> storageProvider;

  public SdkStorageModule_ProvideDocumentPageStorageFactory(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider, Provider<DocumentStorage> storageProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public DocumentPageStorage get() {
    // Arguments evaluate left to right, so the settings provider is asked before the storage
    // provider. A failure in either stops the call before the module method runs.
    return provideDocumentPageStorage(module, settingsProvider.get(), storageProvider.get());
  }

  public static SdkStorageModule_ProvideDocumentPageStorageFactory create(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider, Provider<DocumentStorage> storageProvider) {
    return new SdkStorageModule_ProvideDocumentPageStorageFactory(module, settingsProvider,
        storageProvider);
  }

  public static DocumentPageStorage provideDocumentPageStorage(SdkStorageModule instance,
      PageStorageSettings settings, DocumentStorage storage) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentPageStorage(settings, storage));
  }
}
