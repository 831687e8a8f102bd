/*
 * Wraps the module's no-argument provideBarcodeScannerUiResultInternalLruStorage method in
 * Dagger's Factory interface; with no dependencies, the module is its only state and get() just
 * delegates to the static provide method.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.result.ResultStorage;

/**
 * Provides the LRU storage of barcode scanner screen results, one element of the ResultStorage
 * set the repositories are built from.
 */
public final class GalleroSdkModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory
    implements Factory<ResultStorage<Object>> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory(
      GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public ResultStorage<Object> get() {
    // Nothing is cached here: each get() calls the module again, so whether the same storage comes
    // back depends on the module.
    return provideBarcodeScannerUiResultInternalLruStorage(module);
  }

  public static GalleroSdkModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideBarcodeScannerUiResultInternalLruStorageFactory(module);
  }

  public static ResultStorage<Object> provideBarcodeScannerUiResultInternalLruStorage(
      GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideBarcodeScannerUiResultInternalLruStorage());
  }
}
