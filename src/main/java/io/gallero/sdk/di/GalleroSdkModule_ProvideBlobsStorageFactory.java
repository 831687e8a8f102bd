/*
 * Supplies a BlobsStorage straight from GalleroSdkModule.provideBlobsStorage, which takes no
 * dependencies. So the only state is the module reference, and each get calls the module method
 * again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.connectivity.BlobsStorage;

public final class GalleroSdkModule_ProvideBlobsStorageFactory
    implements Factory<BlobsStorage> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideBlobsStorageFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public BlobsStorage get() {
    return provideBlobsStorage(module);
  }

  public static GalleroSdkModule_ProvideBlobsStorageFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideBlobsStorageFactory(module);
  }

  public static BlobsStorage provideBlobsStorage(GalleroSdkModule instance) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideBlobsStorage());
  }
}
