/*
 * Produces a PageStorageProcessor by resolving four providers on each get() and passing the
 * values, with the module, to the module's provides method through the static helper. The factory
 * keeps no produced objects; it holds the module and the providers, so every get() call repeats
 * the lookups and the module call. A null result from the module is turned into a
 * NullPointerException.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor;

public final class GalleroSdkModule_ProvidePageStorageProcessorFactory implements Factory<PageStorageProcessor> {
  public final GalleroSdkModule module;

  public final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  /**
   * Feeds the parameter named pageStorage in the static helper and in the module call.
   */
  public final Provider<LegacyPageStorage> legacyPageStorageProvider;

  public final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public final Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

  public GalleroSdkModule_ProvidePageStorageProcessorFactory(GalleroSdkModule module,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<LegacyPageStorage> legacyPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    this.module = module;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.legacyPageStorageProvider = legacyPageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
    this.imageFileIOProcessorProvider = imageFileIOProcessorProvider;
  }

  public static GalleroSdkModule_ProvidePageStorageProcessorFactory create(GalleroSdkModule module,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<LegacyPageStorage> legacyPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    return new GalleroSdkModule_ProvidePageStorageProcessorFactory(module, documentScannerFactoryProvider, legacyPageStorageProvider, pageStorageSettingsProvider, imageFileIOProcessorProvider);
  }

  /**
   * Callable with values already resolved, without a factory instance; the arguments reach the
   * module in the same order they are received.
   */
  public static PageStorageProcessor providePageStorageProcessor(GalleroSdkModule instance,
      IDocumentScannerFactory documentScannerFactory, LegacyPageStorage pageStorage,
      PageStorageSettings pageStorageSettings, ImageFileIOProcessor imageFileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.providePageStorageProcessor(documentScannerFactory, pageStorage, pageStorageSettings, imageFileIOProcessor));
  }

  @Override
  public PageStorageProcessor get() {
    // Evaluated left to right, so the scanner factory provider is asked first and the image file
    // IO provider last; a throwing provider skips the remaining ones.
    return providePageStorageProcessor(module, documentScannerFactoryProvider.get(), legacyPageStorageProvider.get(), pageStorageSettingsProvider.get(), imageFileIOProcessorProvider.get());
  }
}
