/*
 * Supplies the OcrComposer by gathering nine collaborators, from the document store strategy and
 * blob manager through the composer cache, SimpleComposer, SapManager and OCR settings, and
 * passing them to the module's provideOcrComposer. The constructor and create only store the nine
 * providers; nothing is resolved until get(). Each get() call resolves every provider afresh and
 * routes through the static helper, which makes the module call and rejects a null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.docprocessing.compose.ComposerCache;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.ocr.docprocessing.compose.OcrComposer;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.ocr.pdf.BitmapBinarizer;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvideOcrComposerFactory implements Factory<OcrComposer> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public final Provider<BlobManager> blobManagerProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<BitmapBinarizer> bitmapBinarizerProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<ComposerCache> composerCacheProvider;

  /**
   * A SimpleComposer is itself one of the inputs, so resolving this factory also resolves whatever
   * that composer depends on.
   */
  public final Provider<SimpleComposer> simpleComposerProvider;

  public final Provider<SapManager> sapManagerProvider;

  /**
   * OCR settings are fetched at get() time along with the rest, so the composer receives the
   * OcrSettings the provider yields at that moment.
   */
  public final Provider<OcrSettings> ocrSettingsProvider;

  public GalleroSdkModule_ProvideOcrComposerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<ComposerCache> composerCacheProvider,
      Provider<SimpleComposer> simpleComposerProvider, Provider<SapManager> sapManagerProvider,
      Provider<OcrSettings> ocrSettingsProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.blobManagerProvider = blobManagerProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.composerCacheProvider = composerCacheProvider;
    this.simpleComposerProvider = simpleComposerProvider;
    this.sapManagerProvider = sapManagerProvider;
    this.ocrSettingsProvider = ocrSettingsProvider;
  }

  @Override
  public OcrComposer get() {
    // Providers are called left to right in field order, from the strategy first to the OCR
    // settings last. An exception from any of them stops the chain before the module is called,
    // and the values already resolved go unused.
    return provideOcrComposer(module, documentStoreStrategyProvider.get(), blobManagerProvider.get(), pageFileStorageProvider.get(), bitmapBinarizerProvider.get(), fileIOProcessorProvider.get(), composerCacheProvider.get(), simpleComposerProvider.get(), sapManagerProvider.get(), ocrSettingsProvider.get());
  }

  /**
   * Static creator taking the same nine providers in the same order as the constructor.
   */
  public static GalleroSdkModule_ProvideOcrComposerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<BlobManager> blobManagerProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<ComposerCache> composerCacheProvider,
      Provider<SimpleComposer> simpleComposerProvider, Provider<SapManager> sapManagerProvider,
      Provider<OcrSettings> ocrSettingsProvider) {
    return new GalleroSdkModule_ProvideOcrComposerFactory(module, documentStoreStrategyProvider, blobManagerProvider, pageFileStorageProvider, bitmapBinarizerProvider, fileIOProcessorProvider, composerCacheProvider, simpleComposerProvider, sapManagerProvider, ocrSettingsProvider);
  }

  public static OcrComposer provideOcrComposer(GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy, BlobManager blobManager,
      PageFileStorage pageFileStorage, BitmapBinarizer bitmapBinarizer,
      FileIOProcessor fileIOProcessor, ComposerCache composerCache, SimpleComposer simpleComposer,
      SapManager sapManager, OcrSettings ocrSettings) {
    // checkNotNullFromProvides throws NullPointerException when provideOcrComposer returns null,
    // so get() yields a composer or throws.
    return Preconditions.checkNotNullFromProvides(instance.provideOcrComposer(documentStoreStrategy, blobManager, pageFileStorage, bitmapBinarizer, fileIOProcessor, composerCache, simpleComposer, sapManager, ocrSettings));
  }
}
