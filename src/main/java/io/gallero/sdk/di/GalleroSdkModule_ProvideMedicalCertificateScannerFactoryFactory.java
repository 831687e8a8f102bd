/*
 * Supplies the IMcScannerFactory from the module's no-argument
 * provideMedicalCertificateScannerFactory method, holding only the module.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.mc.IMcScannerFactory;

public final class GalleroSdkModule_ProvideMedicalCertificateScannerFactoryFactory implements Factory<IMcScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideMedicalCertificateScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IMcScannerFactory get() {
    return provideMedicalCertificateScannerFactory(module);
  }

  public static GalleroSdkModule_ProvideMedicalCertificateScannerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideMedicalCertificateScannerFactoryFactory(module);
  }

  public static IMcScannerFactory provideMedicalCertificateScannerFactory(GalleroSdkModule instance) {
    // The module's result passes through checkNotNullFromProvides, which throws
    // NullPointerException on null. The static form lets code that already holds a module skip
    // building this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideMedicalCertificateScannerFactory());
  }
}
