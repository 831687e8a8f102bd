/*
 * Lets the Dagger component obtain a CroppingConfiguration from CroppingModule's configuration
 * provider through a Factory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

/**
 * Asks CroppingModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingConfiguration> {
  // Final, so each factory stays tied to the module it was given at construction.
  private final CroppingModule module;

  public CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(CroppingModule module) {
    this.module = module;
  }

  @Override
  public CroppingConfiguration get() {
    // The static helper below does the work, so both paths share the same null check.
    return provideConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory create(CroppingModule module) {
    // Static equivalent of the constructor.
    return new CroppingModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CroppingConfiguration provideConfiguration$rtu_ui_v2_bundle_release(CroppingModule instance) {
    // Whatever the module's provider returns passes through unchanged, except that null makes
    // checkNotNullFromProvides throw a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideConfiguration$rtu_ui_v2_bundle_release());
  }
}
