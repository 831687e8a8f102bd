/*
 * Supplies the IMrzScannerFactory from the module's no-argument provideMrzScannerFactory method.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.mrz.IMrzScannerFactory;

public final class GalleroSdkModule_ProvideMrzScannerFactoryFactory implements Factory<IMrzScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideMrzScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IMrzScannerFactory get() {
    // Delegates to the static helper, so both paths share the same null check.
    return provideMrzScannerFactory(module);
  }

  public static GalleroSdkModule_ProvideMrzScannerFactoryFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideMrzScannerFactoryFactory(module);
  }

  public static IMrzScannerFactory provideMrzScannerFactory(GalleroSdkModule instance) {
    // Null from the module fails here with NullPointerException, so each get() call yields a
    // non-null value or throws.
    return Preconditions.checkNotNullFromProvides(instance.provideMrzScannerFactory());
  }
}
