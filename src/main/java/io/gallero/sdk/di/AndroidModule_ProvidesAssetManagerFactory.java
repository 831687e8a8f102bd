package io.gallero.sdk.di;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Application's AssetManager, from which the blob factory and manager read bundled
 * blobs. Each get() asks the module again.
 */
public final class AndroidModule_ProvidesAssetManagerFactory implements Factory<AssetManager> {
  public final AndroidModule module;

  public AndroidModule_ProvidesAssetManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public AssetManager get() {
    return providesAssetManager(module);
  }

  public static AndroidModule_ProvidesAssetManagerFactory create(AndroidModule module) {
    return new AndroidModule_ProvidesAssetManagerFactory(module);
  }

  public static AssetManager providesAssetManager(AndroidModule instance) {
    // The module method must not return null; a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesAssetManager());
  }
}
