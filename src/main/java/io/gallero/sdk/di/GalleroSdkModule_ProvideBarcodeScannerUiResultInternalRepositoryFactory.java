/*
 * Adapts the module's repository provider to Dagger's Factory: get() resolves the whole set of
 * result storages from its provider and passes it, with the module, to the static provide method,
 * whose result is null-checked. The set provider is asked on every get(), so each repository is
 * built over the storages the set holds at that moment.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.result.ResultStorage;

import java.util.Set;

/**
 * Hands the whole set of ResultStorage<Object> to the module, which picks the barcode screen
 * results' storage out of it.
 */
public final class GalleroSdkModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory
    implements Factory<ResultRepository<Object>> {
  public final GalleroSdkModule module;

  public final Provider<Set<ResultStorage<Object>>> storagesProvider;

  public GalleroSdkModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory(
      GalleroSdkModule module, Provider<Set<ResultStorage<Object>>> storagesProvider) {
    this.module = module;
    this.storagesProvider = storagesProvider;
  }

  @Override
  public ResultRepository<Object> get() {
    return provideBarcodeScannerUiResultInternalRepository(module, storagesProvider.get());
  }

  public static GalleroSdkModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory create(
      GalleroSdkModule module, Provider<Set<ResultStorage<Object>>> storagesProvider) {
    return new GalleroSdkModule_ProvideBarcodeScannerUiResultInternalRepositoryFactory(
        module, storagesProvider);
  }

  public static ResultRepository<Object> provideBarcodeScannerUiResultInternalRepository(
      GalleroSdkModule instance, Set<ResultStorage<Object>> storages) {
    // A null repository from the module becomes a NullPointerException here rather than being
    // passed on.
    return Preconditions.checkNotNullFromProvides(
        instance.provideBarcodeScannerUiResultInternalRepository(storages));
  }
}
