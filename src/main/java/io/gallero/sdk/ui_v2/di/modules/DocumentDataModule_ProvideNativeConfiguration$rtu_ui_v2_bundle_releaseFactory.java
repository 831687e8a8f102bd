/*
 * Supplies DocumentDataModule's DocumentDataExtractorNativeConfiguration to the Dagger component
 * through a Factory; this is the native configuration that provideDataExtractorViewModel consumes.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;

/**
 * Asks DocumentDataModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentDataExtractorNativeConfiguration> {
  // The module this factory is bound to for its whole life; it is final, so it cannot be swapped.
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataExtractorNativeConfiguration get() {
    // Delegates to the static method, so get() and direct static calls share the null check.
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(DocumentDataModule module) {
    return new DocumentDataModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentDataExtractorNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(DocumentDataModule instance) {
    // The module returns its constructor argument, so every call gives the same object; if it is
    // null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
