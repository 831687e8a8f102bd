/*
 * Exposes CheckModule's native check configuration to the Dagger component as a
 * Factory<CheckNativeConfiguration>.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration;

/**
 * Asks CheckModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CheckNativeConfiguration> {
  // The module whose provider method runs on each get(); the factory keeps no copy of the result.
  private final CheckModule module;

  public CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(CheckModule module) {
    this.module = module;
  }

  @Override
  public CheckNativeConfiguration get() {
    // Goes through the static helper, so the null check applies on this path too.
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(CheckModule module) {
    return new CheckModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CheckNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(CheckModule instance) {
    // A null return from the module's provider makes checkNotNullFromProvides throw a
    // NullPointerException instead of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
