/*
 * Supplies a ResultStorage<Object> from the module's no-argument provideDocumentStorage method.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.result.ResultStorage;

public final class GalleroSdkModule_ProvideDocumentStorageFactory implements Factory<ResultStorage<Object>> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideDocumentStorageFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public ResultStorage<Object> get() {
    return provideDocumentStorage(module);
  }

  public static GalleroSdkModule_ProvideDocumentStorageFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideDocumentStorageFactory(module);
  }

  public static ResultStorage<Object> provideDocumentStorage(GalleroSdkModule instance) {
    // Null from the module is rejected here with NullPointerException. The static method can be
    // called directly when the module is already at hand.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentStorage());
  }
}
