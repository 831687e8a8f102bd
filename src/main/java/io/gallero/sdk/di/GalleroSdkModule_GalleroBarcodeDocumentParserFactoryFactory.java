/*
 * Supplies an IBarcodeDocumentParserFactory through Dagger's Factory interface by calling
 * galleroBarcodeDocumentParserFactory on the held GalleroSdkModule. The class caches nothing, so
 * each get call runs that module method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.barcode.IBarcodeDocumentParserFactory;

public final class GalleroSdkModule_GalleroBarcodeDocumentParserFactoryFactory
    implements Factory<IBarcodeDocumentParserFactory> {
  public final GalleroSdkModule module;

  public GalleroSdkModule_GalleroBarcodeDocumentParserFactoryFactory(GalleroSdkModule module) {
    this.module = module;
  }

  @Override
  public IBarcodeDocumentParserFactory get() {
    return galleroBarcodeDocumentParserFactory(module);
  }

  public static GalleroSdkModule_GalleroBarcodeDocumentParserFactoryFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_GalleroBarcodeDocumentParserFactoryFactory(module);
  }

  public static IBarcodeDocumentParserFactory galleroBarcodeDocumentParserFactory(
      GalleroSdkModule instance) {
    // A null result from the module method makes checkNotNullFromProvides throw a
    // NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(
        instance.galleroBarcodeDocumentParserFactory());
  }
}
