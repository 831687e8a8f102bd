/*
 * Exposes the module's no-argument OcrSettings method as a Dagger Factory; get() delegates to the
 * static helper, which calls the module each time and throws NullPointerException if it returns
 * null.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ocr.intelligence.OcrSettings;

public final class GalleroSdkModule_ProvideOcrSettingsFactory implements Factory<OcrSettings> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_ProvideOcrSettingsFactory(GalleroSdkModule module) {
    this.module = module;
  }

  public static GalleroSdkModule_ProvideOcrSettingsFactory create(GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideOcrSettingsFactory(module);
  }

  /**
   * Usable without a factory instance.
   */
  public static OcrSettings provideOcrSettings(GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideOcrSettings());
  }

  @Override
  public OcrSettings get() {
    return provideOcrSettings(module);
  }
}
