/*
 * Creates a PageProcessor from a file IO processor, a page file storage and a document scanner
 * factory, all drawn from providers when get() runs. get() resolves the three providers and passes
 * them, with the module, to the static helper, which forwards them to the module and rejects a
 * null result. Nothing is stored between calls beyond the module and the providers.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.legacy.PageProcessor;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvidePageProcessorFactory implements Factory<PageProcessor> {
  public final GalleroSdkModule module;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  /**
   * Keeps the providers rather than their values, so construction does not trigger any lookup.
   */
  public GalleroSdkModule_ProvidePageProcessorFactory(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
  }

  public static GalleroSdkModule_ProvidePageProcessorFactory create(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider) {
    return new GalleroSdkModule_ProvidePageProcessorFactory(module, fileIOProcessorProvider, pageFileStorageProvider, documentScannerFactoryProvider);
  }

  public static PageProcessor providePageProcessor(GalleroSdkModule instance,
      FileIOProcessor fileIOProcessor, PageFileStorage pageFileStorage,
      IDocumentScannerFactory documentScannerFactory) {
    return Preconditions.checkNotNullFromProvides(instance.providePageProcessor(fileIOProcessor, pageFileStorage, documentScannerFactory));
  }

  @Override
  public PageProcessor get() {
    // Providers are resolved left to right, file IO first and scanner factory last; an exception
    // from one stops the rest and the module call.
    return providePageProcessor(module, fileIOProcessorProvider.get(), pageFileStorageProvider.get(), documentScannerFactoryProvider.get());
  }
}
