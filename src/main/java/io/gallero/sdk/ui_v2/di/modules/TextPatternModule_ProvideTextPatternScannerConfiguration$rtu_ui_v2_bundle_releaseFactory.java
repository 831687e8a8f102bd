/*
 * Exposes TextPatternModule's configuration to the graph through the Factory interface. A factory
 * is made, by create or the constructor, from one module instance. Each get hands that module to
 * the static provider method, so repeated gets return the same configuration object the module
 * holds.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;

/**
 * Asks TextPatternModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<TextPatternScannerScreenConfiguration> {
  private final TextPatternModule module;

  public TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(TextPatternModule module) {
    this.module = module;
  }

  @Override
  public TextPatternScannerScreenConfiguration get() {
    return provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory create(TextPatternModule module) {
    return new TextPatternModule_ProvideTextPatternScannerConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  // Wraps the module's internal provider in Dagger's null check, which throws when the provider
  // returns null instead of passing the null on.
  public static TextPatternScannerScreenConfiguration provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release(TextPatternModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTextPatternScannerConfiguration$rtu_ui_v2_bundle_release());
  }
}
