/*
 * Lets the graph obtain MrzModule's screen configuration through the Factory interface. create
 * wraps a module instance, and each get passes that module to the static provider method, which
 * reads the module and rejects a null result with Dagger's Preconditions check.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration;

/**
 * Asks MrzModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<MrzScannerScreenConfiguration> {
  private final MrzModule module;

  public MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(MrzModule module) {
    this.module = module;
  }

  @Override
  public MrzScannerScreenConfiguration get() {
    return provideMrzScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(MrzModule module) {
    return new MrzModule_ProvideMrzScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  // This method is static, so callers that already hold a module can skip the factory object. It
  // returns the module's stored configuration field as is.
  public static MrzScannerScreenConfiguration provideMrzScannerConfiguration$rtu_ui_v2_bundle_release(MrzModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMrzScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
