/*
 * Supplies an ICreditCardScannerFactory straight from
 * GalleroSdkModule.provideCreditCardScannerFactory, which needs no dependencies. Each get calls
 * the module method again, and the only stored state is the module.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.creditcard.ICreditCardScannerFactory;

public final class GalleroSdkModule_ProvideCreditCardScannerFactoryFactory
    implements Factory<ICreditCardScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideCreditCardScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public ICreditCardScannerFactory get() {
    return provideCreditCardScannerFactory(module);
  }

  public static GalleroSdkModule_ProvideCreditCardScannerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideCreditCardScannerFactoryFactory(module);
  }

  public static ICreditCardScannerFactory provideCreditCardScannerFactory(
      GalleroSdkModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(
        instance.provideCreditCardScannerFactory());
  }
}
