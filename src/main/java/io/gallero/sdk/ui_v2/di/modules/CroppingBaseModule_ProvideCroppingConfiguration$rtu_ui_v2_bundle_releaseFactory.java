/*
 * Gives the Dagger component CroppingBaseModule's CroppingConfiguration through a Factory; this is
 * the configuration that provideCroppingBaseViewModel takes.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

/**
 * Asks CroppingBaseModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingConfiguration> {
  // Final reference to the module; get() reads through it each time rather than storing the
  // result.
  private final CroppingBaseModule module;

  public CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory(CroppingBaseModule module) {
    this.module = module;
  }

  @Override
  public CroppingConfiguration get() {
    return provideCroppingConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory create(CroppingBaseModule module) {
    // Static creation path matching the constructor.
    return new CroppingBaseModule_ProvideCroppingConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CroppingConfiguration provideCroppingConfiguration$rtu_ui_v2_bundle_release(CroppingBaseModule instance) {
    // The module returns its constructor argument, so this is the same object on each call;
    // checkNotNullFromProvides throws a NullPointerException if it is null.
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingConfiguration$rtu_ui_v2_bundle_release());
  }
}
