/*
 * Supplies a BlobManager by resolving a BlobStoreStrategy, an AssetManager and a BlobFactory from
 * their providers and passing them to GalleroSdkModule.provideBlobManager. The BlobFactory comes
 * from its own provider, so whatever that provider needs is resolved there and not here. Each get
 * resolves all three dependencies anew and calls the module method again; this class keeps no
 * cached instance.
 */
package io.gallero.sdk.di;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.persistence.BlobStoreStrategy;

public final class GalleroSdkModule_ProvideBlobManagerFactory implements Factory<BlobManager> {
  public final GalleroSdkModule module;

  public final Provider<BlobStoreStrategy> strategyProvider;

  public final Provider<AssetManager> assetManagerProvider;

  public final Provider<BlobFactory> blobFactoryProvider;

  public GalleroSdkModule_ProvideBlobManagerFactory(
      GalleroSdkModule module,
      Provider<BlobStoreStrategy> strategyProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<BlobFactory> blobFactoryProvider) {
    this.module = module;
    this.strategyProvider = strategyProvider;
    this.assetManagerProvider = assetManagerProvider;
    this.blobFactoryProvider = blobFactoryProvider;
  }

  @Override
  public BlobManager get() {
    // Arguments are resolved in parameter order: strategy, asset manager, then blob factory. This
    // order differs from the one used for the BlobFactory, so reordering must follow the module
    // signature.
    return provideBlobManager(
        module, strategyProvider.get(), assetManagerProvider.get(), blobFactoryProvider.get());
  }

  public static GalleroSdkModule_ProvideBlobManagerFactory create(
      GalleroSdkModule module,
      Provider<BlobStoreStrategy> strategyProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<BlobFactory> blobFactoryProvider) {
    return new GalleroSdkModule_ProvideBlobManagerFactory(
        module, strategyProvider, assetManagerProvider, blobFactoryProvider);
  }

  public static BlobManager provideBlobManager(
      GalleroSdkModule instance, BlobStoreStrategy strategy, AssetManager assetManager, BlobFactory blobFactory) {
    // Rejects a null result from the module with a NullPointerException instead of passing it on.
    return Preconditions.checkNotNullFromProvides(instance.provideBlobManager(strategy, assetManager, blobFactory));
  }
}
