/*
 * Supplies a BlobFactory by taking a BlobStoreStrategy, a BlobsStorage and an AssetManager from
 * their providers and passing them to GalleroSdkModule.provideBlobFactory. Building the factory,
 * through create or the constructor, only stores the module and the three providers, so no
 * dependency is resolved until get runs. This class does not cache anything, so each get resolves
 * all three providers again and calls the module method again.
 */
package io.gallero.sdk.di;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.connectivity.BlobsStorage;
import io.gallero.sdk.persistence.BlobStoreStrategy;

public final class GalleroSdkModule_ProvideBlobFactoryFactory implements Factory<BlobFactory> {
  public final GalleroSdkModule module;

  public final Provider<BlobStoreStrategy> strategyProvider;

  public final Provider<BlobsStorage> storageProvider;

  public final Provider<AssetManager> assetManagerProvider;

  public GalleroSdkModule_ProvideBlobFactoryFactory(
      GalleroSdkModule module,
      Provider<BlobStoreStrategy> strategyProvider,
      Provider<BlobsStorage> storageProvider,
      Provider<AssetManager> assetManagerProvider) {
    this.module = module;
    this.strategyProvider = strategyProvider;
    this.storageProvider = storageProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  @Override
  public BlobFactory get() {
    // Java evaluates arguments left to right, so the strategy is resolved first, then the storage,
    // then the asset manager; any exception from one provider stops the later ones from being
    // asked.
    return provideBlobFactory(
        module, strategyProvider.get(), storageProvider.get(), assetManagerProvider.get());
  }

  public static GalleroSdkModule_ProvideBlobFactoryFactory create(
      GalleroSdkModule module,
      Provider<BlobStoreStrategy> strategyProvider,
      Provider<BlobsStorage> storageProvider,
      Provider<AssetManager> assetManagerProvider) {
    return new GalleroSdkModule_ProvideBlobFactoryFactory(
        module, strategyProvider, storageProvider, assetManagerProvider);
  }

  /**
   * Static so that code holding the dependencies directly can build a BlobFactory without a
   * factory instance or providers.
   */
  public static BlobFactory provideBlobFactory(
      GalleroSdkModule instance, BlobStoreStrategy strategy, BlobsStorage blobsStorage, AssetManager assetManager) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null BlobFactory is never handed to a caller.
    return Preconditions.checkNotNullFromProvides(instance.provideBlobFactory(strategy, blobsStorage, assetManager));
  }
}
