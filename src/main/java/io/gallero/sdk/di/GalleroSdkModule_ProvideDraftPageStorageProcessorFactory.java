/*
 * Supplies the DraftPageStorageProcessor from the module's provideDraftPageStorageProcessor,
 * feeding it a scanner factory, draft page storage, legacy page storage, page storage settings and
 * an image file IO processor. Each of the five inputs comes from a provider captured at
 * construction and is resolved anew on every get() call. The static helper performs the module
 * call and rejects a null result, so get() and direct callers share one path.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor;

public final class GalleroSdkModule_ProvideDraftPageStorageProcessorFactory implements Factory<DraftPageStorageProcessor> {
  public final GalleroSdkModule module;

  public final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  public final Provider<DraftPageStorage> draftPageStorageProvider;

  public final Provider<LegacyPageStorage> legacyPageStorageProvider;

  /**
   * Settings are fetched like the other inputs, at get() time, so the processor sees whatever
   * PageStorageSettings the provider yields at that moment.
   */
  public final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public final Provider<ImageFileIOProcessor> imageFileIOProcessorProvider;

  public GalleroSdkModule_ProvideDraftPageStorageProcessorFactory(GalleroSdkModule module,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<DraftPageStorage> draftPageStorageProvider,
      Provider<LegacyPageStorage> legacyPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    this.module = module;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.draftPageStorageProvider = draftPageStorageProvider;
    this.legacyPageStorageProvider = legacyPageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
    this.imageFileIOProcessorProvider = imageFileIOProcessorProvider;
  }

  @Override
  public DraftPageStorageProcessor get() {
    // The five provider calls run left to right before the module is invoked. If any provider
    // throws, the module is never reached and no processor is built.
    return provideDraftPageStorageProcessor(module, documentScannerFactoryProvider.get(), draftPageStorageProvider.get(), legacyPageStorageProvider.get(), pageStorageSettingsProvider.get(), imageFileIOProcessorProvider.get());
  }

  /**
   * Builds the factory from the same five providers as the constructor, in the same order.
   */
  public static GalleroSdkModule_ProvideDraftPageStorageProcessorFactory create(
      GalleroSdkModule module,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<DraftPageStorage> draftPageStorageProvider,
      Provider<LegacyPageStorage> legacyPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<ImageFileIOProcessor> imageFileIOProcessorProvider) {
    return new GalleroSdkModule_ProvideDraftPageStorageProcessorFactory(module, documentScannerFactoryProvider, draftPageStorageProvider, legacyPageStorageProvider, pageStorageSettingsProvider, imageFileIOProcessorProvider);
  }

  public static DraftPageStorageProcessor provideDraftPageStorageProcessor(GalleroSdkModule instance,
      IDocumentScannerFactory documentScannerFactory, DraftPageStorage draftPageStorage,
      LegacyPageStorage legacyPageStorage, PageStorageSettings pageStorageSettings,
      ImageFileIOProcessor imageFileIOProcessor) {
    // Throws NullPointerException if the module returns null for the processor.
    return Preconditions.checkNotNullFromProvides(instance.provideDraftPageStorageProcessor(documentScannerFactory, draftPageStorage, legacyPageStorage, pageStorageSettings, imageFileIOProcessor));
  }
}
