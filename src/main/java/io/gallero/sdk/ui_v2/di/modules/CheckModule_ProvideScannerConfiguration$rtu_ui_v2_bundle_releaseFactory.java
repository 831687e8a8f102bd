/*
 * Exposes CheckModule's screen configuration as a Factory<CheckScannerScreenConfiguration>, the
 * type that CheckModule.provideViewModel takes as its first parameter.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration;

/**
 * Asks CheckModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CheckScannerScreenConfiguration> {
  // Set once by the constructor or by create(), and final, so a factory always reads from the same
  // module.
  private final CheckModule module;

  public CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(CheckModule module) {
    this.module = module;
  }

  @Override
  public CheckScannerScreenConfiguration get() {
    return provideScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(CheckModule module) {
    // Static creation path; it builds exactly what the public constructor builds.
    return new CheckModule_ProvideScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CheckScannerScreenConfiguration provideScannerConfiguration$rtu_ui_v2_bundle_release(CheckModule instance) {
    // CheckModule returns its constructor argument here, so the result is the same object on every
    // call; checkNotNullFromProvides throws if that object is null.
    return Preconditions.checkNotNullFromProvides(instance.provideScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
