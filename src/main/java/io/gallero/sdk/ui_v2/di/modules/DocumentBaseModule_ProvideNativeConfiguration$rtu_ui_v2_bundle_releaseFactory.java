/*
 * Supplies DocumentBaseModule's DocumentNativeConfiguration to the Dagger component through a
 * Factory; provideDocumentScanningBaseViewModel receives it under the parameter name
 * configuration.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;

/**
 * Asks DocumentBaseModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentNativeConfiguration> {
  private final DocumentBaseModule module;

  public DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(DocumentBaseModule module) {
    // Construction only stores the module; nothing is read until get() runs.
    this.module = module;
  }

  @Override
  public DocumentNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(DocumentBaseModule module) {
    // Static creation path that matches the constructor.
    return new DocumentBaseModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(DocumentBaseModule instance) {
    // Hands back the module's constructor argument unchanged; a null value makes
    // checkNotNullFromProvides throw a NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
