/*
 * Adapts the module's provideBitmapBinarizer method to Dagger's Factory: the concrete
 * ImageProcessorBitmapBinarizer is taken from its provider and handed to the module, whose
 * BitmapBinarizer result is null-checked. The static provide method lets callers do the same
 * without a factory instance.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.intelligence.ImageProcessorBitmapBinarizer;
import io.gallero.sdk.ocr.pdf.BitmapBinarizer;

/**
 * Binds BitmapBinarizer to the ImageProcessorBitmapBinarizer it is given. Each get() asks the
 * provider for the binarizer again.
 */
public final class GalleroSdkModule_ProvideBitmapBinarizerFactory
    implements Factory<BitmapBinarizer> {
  public final GalleroSdkModule module;

  public final Provider<ImageProcessorBitmapBinarizer> bitmapBinarizerProvider;

  public GalleroSdkModule_ProvideBitmapBinarizerFactory(
      GalleroSdkModule module, Provider<ImageProcessorBitmapBinarizer> bitmapBinarizerProvider) {
    this.module = module;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
  }

  @Override
  public BitmapBinarizer get() {
    return provideBitmapBinarizer(module, bitmapBinarizerProvider.get());
  }

  /**
   * create only wraps the constructor; it stores the module and provider without calling either.
   */
  public static GalleroSdkModule_ProvideBitmapBinarizerFactory create(
      GalleroSdkModule module, Provider<ImageProcessorBitmapBinarizer> bitmapBinarizerProvider) {
    return new GalleroSdkModule_ProvideBitmapBinarizerFactory(module, bitmapBinarizerProvider);
  }

  public static BitmapBinarizer provideBitmapBinarizer(
      GalleroSdkModule instance, ImageProcessorBitmapBinarizer bitmapBinarizer) {
    // Throws a NullPointerException if the module returns null, so a BitmapBinarizer from this
    // factory is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideBitmapBinarizer(bitmapBinarizer));
  }
}
