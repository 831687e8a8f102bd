/*
 * Gives the graph MrzModule's native configuration through the Factory interface. The module is
 * stored at construction, and every get forwards it to the static provider method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration;

/**
 * Asks MrzModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<MrzNativeConfiguration> {
  private final MrzModule module;

  public MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(MrzModule module) {
    this.module = module;
  }

  @Override
  public MrzNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(MrzModule module) {
    return new MrzModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  // Returns the instance MrzModule was constructed with. Dagger's checkNotNullFromProvides throws
  // if the module yields null, so a null never reaches an injection site.
  public static MrzNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(MrzModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
