/*
 * Exposes VinModule's configuration to the graph through the Factory interface. The module is kept
 * from construction, and every get routes it through the static provider method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration;

/**
 * Asks VinModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<VinScannerScreenConfiguration> {
  private final VinModule module;

  public VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(VinModule module) {
    this.module = module;
  }

  @Override
  public VinScannerScreenConfiguration get() {
    return provideConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory create(VinModule module) {
    return new VinModule_ProvideConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  // Returns the very instance VinModule was built with, so all gets share one configuration
  // object. Dagger's checkNotNullFromProvides throws instead of letting a null out.
  public static VinScannerScreenConfiguration provideConfiguration$rtu_ui_v2_bundle_release(VinModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfiguration$rtu_ui_v2_bundle_release());
  }
}
