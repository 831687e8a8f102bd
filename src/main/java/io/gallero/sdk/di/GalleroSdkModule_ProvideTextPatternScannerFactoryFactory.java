/*
 * Exposes the module's no-argument ITextPatternScannerFactory method as a Dagger Factory, with
 * get() delegating to the static helper so both paths share the same null check, which throws
 * NullPointerException.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.textpattern.ITextPatternScannerFactory;

public final class GalleroSdkModule_ProvideTextPatternScannerFactoryFactory implements Factory<ITextPatternScannerFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideTextPatternScannerFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  public static GalleroSdkModule_ProvideTextPatternScannerFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideTextPatternScannerFactoryFactory(module);
  }

  /**
   * Each call asks the module again; sharing of the result, if any, is decided outside this class.
   */
  public static ITextPatternScannerFactory provideTextPatternScannerFactory(GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTextPatternScannerFactory());
  }

  @Override
  public ITextPatternScannerFactory get() {
    return provideTextPatternScannerFactory(module);
  }
}
