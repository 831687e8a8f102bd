/*
 * Builds an IPdfGeneratorFactory from ten dependencies, among them a context, storage and file IO
 * pieces, a bitmap binarizer, a composer and its cache, and OCR settings, by asking each provider
 * and passing the values to the module's provides method. The factory itself holds only the module
 * and the providers, so each get() call looks up all ten again and invokes the module again. The
 * static helper makes the same module call for values already resolved, and both paths end in a
 * null check that throws NullPointerException.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.docprocessing.compose.ComposerCache;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.ocr.pdf.BitmapBinarizer;
import io.gallero.sdk.pdfgeneration.IPdfGeneratorFactory;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvidePdfGeneratorFactoryFactory implements Factory<IPdfGeneratorFactory> {
  public final GalleroSdkModule module;

  /**
   * Each field holds a provider, not a value, so building this factory resolves nothing;
   * resolution happens per get() call.
   */
  public final Provider<Context> contextProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<BitmapBinarizer> bitmapBinarizerProvider;

  /**
   * The composer cache and the simple composer come from separate providers and reach the module
   * as separate arguments.
   */
  public final Provider<ComposerCache> composerCacheProvider;

  public final Provider<SimpleComposer> simpleComposerProvider;

  public final Provider<SapManager> sapManagerProvider;

  public final Provider<BlobManager> blobManagerProvider;

  public final Provider<OcrSettings> ocrSettingsProvider;

  /**
   * Stores all eleven arguments as given; no null checks are made, so a null provider surfaces as
   * NullPointerException only when get() runs.
   */
  public GalleroSdkModule_ProvidePdfGeneratorFactoryFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<ComposerCache> composerCacheProvider,
      Provider<SimpleComposer> simpleComposerProvider, Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider, Provider<OcrSettings> ocrSettingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
    this.composerCacheProvider = composerCacheProvider;
    this.simpleComposerProvider = simpleComposerProvider;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
    this.ocrSettingsProvider = ocrSettingsProvider;
  }

  public static GalleroSdkModule_ProvidePdfGeneratorFactoryFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<ComposerCache> composerCacheProvider,
      Provider<SimpleComposer> simpleComposerProvider, Provider<SapManager> sapManagerProvider,
      Provider<BlobManager> blobManagerProvider, Provider<OcrSettings> ocrSettingsProvider) {
    return new GalleroSdkModule_ProvidePdfGeneratorFactoryFactory(module, contextProvider, fileIOProcessorProvider, documentStoreStrategyProvider, pageFileStorageProvider, bitmapBinarizerProvider, composerCacheProvider, simpleComposerProvider, sapManagerProvider, blobManagerProvider, ocrSettingsProvider);
  }

  /**
   * Forwards the ten values positionally in the order received and wraps the module's result in
   * checkNotNullFromProvides.
   */
  public static IPdfGeneratorFactory providePdfGeneratorFactory(GalleroSdkModule instance,
      Context context, FileIOProcessor fileIOProcessor,
      DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage,
      BitmapBinarizer bitmapBinarizer, ComposerCache composerCache, SimpleComposer simpleComposer,
      SapManager sapManager, BlobManager blobManager, OcrSettings ocrSettings) {
    return Preconditions.checkNotNullFromProvides(instance.providePdfGeneratorFactory(context, fileIOProcessor, documentStoreStrategy, pageFileStorage, bitmapBinarizer, composerCache, simpleComposer, sapManager, blobManager, ocrSettings));
  }

  @Override
  public IPdfGeneratorFactory get() {
    // Arguments are evaluated left to right, so providers are asked in the order context, file IO,
    // document store strategy, page file storage, binarizer, composer cache, simple composer,
    // SapManager, blob manager, OCR settings; if one throws, the later ones and the module call
    // are skipped.
    return providePdfGeneratorFactory(module, contextProvider.get(), fileIOProcessorProvider.get(), documentStoreStrategyProvider.get(), pageFileStorageProvider.get(), bitmapBinarizerProvider.get(), composerCacheProvider.get(), simpleComposerProvider.get(), sapManagerProvider.get(), blobManagerProvider.get(), ocrSettingsProvider.get());
  }
}
