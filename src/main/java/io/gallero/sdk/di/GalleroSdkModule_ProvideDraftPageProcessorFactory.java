/*
 * Supplies the DraftPageProcessor by passing a FileIOProcessor, a DraftPageFileStorage and an
 * IDocumentScannerFactory to the module's provideDraftPageProcessor. The constructor or create
 * stores the three providers. get() then resolves them and routes through the static helper, which
 * enforces a non-null result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.legacy.DraftPageProcessor;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage;

public final class GalleroSdkModule_ProvideDraftPageProcessorFactory implements Factory<DraftPageProcessor> {
  public final GalleroSdkModule module;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<DraftPageFileStorage> draftPageFileStorageProvider;

  public final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  public GalleroSdkModule_ProvideDraftPageProcessorFactory(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DraftPageFileStorage> draftPageFileStorageProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.draftPageFileStorageProvider = draftPageFileStorageProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
  }

  @Override
  public DraftPageProcessor get() {
    // Providers are called left to right: the file IO processor, then the draft page file storage,
    // then the scanner factory. The module is invoked only after all three return.
    return provideDraftPageProcessor(module, fileIOProcessorProvider.get(), draftPageFileStorageProvider.get(), documentScannerFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same arguments in the same order; it adds no
   * checks of its own.
   */
  public static GalleroSdkModule_ProvideDraftPageProcessorFactory create(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DraftPageFileStorage> draftPageFileStorageProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider) {
    return new GalleroSdkModule_ProvideDraftPageProcessorFactory(module, fileIOProcessorProvider, draftPageFileStorageProvider, documentScannerFactoryProvider);
  }

  public static DraftPageProcessor provideDraftPageProcessor(GalleroSdkModule instance,
      FileIOProcessor fileIOProcessor, DraftPageFileStorage draftPageFileStorage,
      IDocumentScannerFactory documentScannerFactory) {
    // A null processor from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideDraftPageProcessor(fileIOProcessor, draftPageFileStorage, documentScannerFactory));
  }
}
