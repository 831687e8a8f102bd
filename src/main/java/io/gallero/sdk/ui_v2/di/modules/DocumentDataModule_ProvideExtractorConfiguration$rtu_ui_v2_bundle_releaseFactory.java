/*
 * Supplies the data-extractor screen configuration by asking the held DocumentDataModule for it on
 * each get(), with no other inputs.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;

public final class DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentDataExtractorScreenConfiguration> {
  private final DocumentDataModule module;

  public DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory(
      DocumentDataModule module) {
    this.module = module;
  }

  @Override
  public DocumentDataExtractorScreenConfiguration get() {
    return provideExtractorConfiguration$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory create(
      DocumentDataModule module) {
    return new DocumentDataModule_ProvideExtractorConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentDataExtractorScreenConfiguration provideExtractorConfiguration$rtu_ui_v2_bundle_release(
      DocumentDataModule instance) {
    // The module takes no arguments here; a null return triggers a NullPointerException instead of
    // reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideExtractorConfiguration$rtu_ui_v2_bundle_release());
  }
}
