/*
 * Builds an OcrEngineManager by gathering eight dependencies from their providers and handing
 * them, with the module, to the module's provides method. The factory holds only the module and
 * the providers, and every get() call resolves each provider again and calls the module again, so
 * nothing produced here is kept between calls. The static helper makes the same module call with
 * values already at hand, and both routes reject a null result.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.ocr.OcrEngineManager;
import io.gallero.sdk.ocr.intelligence.OcrSettings;
import io.gallero.sdk.ocr.pdf.BitmapBinarizer;
import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvideOcrEngineManagerFactory implements Factory<OcrEngineManager> {
  public final GalleroSdkModule module;

  /**
   * Providers are stored unresolved, so each dependency is looked up only when get() runs, not
   * when the factory is built.
   */
  public final Provider<Context> contextProvider;

  public final Provider<SapManager> sapManagerProvider;

  public final Provider<BlobStoreStrategy> blobStoreStrategyProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<OcrSettings> ocrSettingsProvider;

  public final Provider<BitmapBinarizer> bitmapBinarizerProvider;

  public final Provider<BlobManager> blobManagerProvider;

  /**
   * Stores the arguments as given without null checks; a null provider fails only later, inside
   * get().
   */
  public GalleroSdkModule_ProvideOcrEngineManagerFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<OcrSettings> ocrSettingsProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sapManagerProvider = sapManagerProvider;
    this.blobStoreStrategyProvider = blobStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.ocrSettingsProvider = ocrSettingsProvider;
    this.bitmapBinarizerProvider = bitmapBinarizerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  public static GalleroSdkModule_ProvideOcrEngineManagerFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<BlobStoreStrategy> blobStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<OcrSettings> ocrSettingsProvider,
      Provider<BitmapBinarizer> bitmapBinarizerProvider,
      Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvideOcrEngineManagerFactory(module, contextProvider, sapManagerProvider, blobStoreStrategyProvider, pageFileStorageProvider, fileIOProcessorProvider, ocrSettingsProvider, bitmapBinarizerProvider, blobManagerProvider);
  }

  public static OcrEngineManager provideOcrEngineManager(GalleroSdkModule instance,
      Context context, SapManager sapManager, BlobStoreStrategy blobStoreStrategy,
      PageFileStorage pageFileStorage, FileIOProcessor fileIOProcessor, OcrSettings ocrSettings,
      BitmapBinarizer bitmapBinarizer, BlobManager blobManager) {
    // The values are forwarded to the module positionally in the order received; the result passes
    // through checkNotNullFromProvides, which throws NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(instance.provideOcrEngineManager(context, sapManager, blobStoreStrategy, pageFileStorage, fileIOProcessor, ocrSettings, bitmapBinarizer, blobManager));
  }

  @Override
  public OcrEngineManager get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order,
    // context first and blob manager last; if one throws, later ones are not called and the module
    // method never runs.
    return provideOcrEngineManager(module, contextProvider.get(), sapManagerProvider.get(), blobStoreStrategyProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get(), ocrSettingsProvider.get(), bitmapBinarizerProvider.get(), blobManagerProvider.get());
  }
}
