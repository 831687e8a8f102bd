/*
 * Supplies the IDocumentScannerFactory from the module's no-argument
 * provideDocumentScannerFactory; this factory holds only the module.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.documentscanner.IDocumentScannerFactory;

public final class GalleroSdkModule_ProvideDocumentScannerFactoryFactory implements Factory<IDocumentScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideDocumentScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IDocumentScannerFactory get() {
    return provideDocumentScannerFactory(module);
  }

  public static GalleroSdkModule_ProvideDocumentScannerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideDocumentScannerFactoryFactory(module);
  }

  public static IDocumentScannerFactory provideDocumentScannerFactory(GalleroSdkModule instance) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException, so get()
    // either returns a scanner factory or throws.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScannerFactory());
  }
}
