/*
 * Supplies an IVinScannerFactory through Dagger's Factory interface by calling
 * provideVinScannerFactory on the held GalleroSdkModule. Nothing is cached, so each get call runs
 * the module method anew.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.vin.IVinScannerFactory;

public final class GalleroSdkModule_ProvideVinScannerFactoryFactory
    implements Factory<IVinScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideVinScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IVinScannerFactory get() {
    return provideVinScannerFactory(module);
  }

  public static GalleroSdkModule_ProvideVinScannerFactoryFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideVinScannerFactoryFactory(module);
  }

  public static IVinScannerFactory provideVinScannerFactory(GalleroSdkModule instance) {
    // A null from the module surfaces here as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideVinScannerFactory());
  }
}
