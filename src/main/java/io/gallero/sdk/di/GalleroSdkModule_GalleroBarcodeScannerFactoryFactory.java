/*
 * Supplies an IBarcodeScannerFactory through Dagger's Factory interface by calling
 * galleroBarcodeScannerFactory on the held GalleroSdkModule. Nothing is cached here, so each get
 * call runs the module method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.IBarcodeScannerFactory;

public final class GalleroSdkModule_GalleroBarcodeScannerFactoryFactory
    implements Factory<IBarcodeScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_GalleroBarcodeScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IBarcodeScannerFactory get() {
    return galleroBarcodeScannerFactory(module);
  }

  public static GalleroSdkModule_GalleroBarcodeScannerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_GalleroBarcodeScannerFactoryFactory(module);
  }

  public static IBarcodeScannerFactory galleroBarcodeScannerFactory(GalleroSdkModule instance) {
    // A null from the module ends in a NullPointerException rather than being passed on.
    return Preconditions.checkNotNullFromProvides(instance.galleroBarcodeScannerFactory());
  }
}
