/*
 * Produces a SimpleComposer from a document store strategy, page file storage and a file IO
 * processor, resolved from providers when get() runs and passed with the module to its provides
 * method. The static helper makes the module call for values already resolved and rejects a null
 * result with NullPointerException. Since no instance is kept here, each get() call asks the
 * providers and the module again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvideSimpleComposerFactory implements Factory<SimpleComposer> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Arguments are stored unchecked; a null provider shows up only when get() dereferences it.
   */
  public GalleroSdkModule_ProvideSimpleComposerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  public static GalleroSdkModule_ProvideSimpleComposerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new GalleroSdkModule_ProvideSimpleComposerFactory(module, documentStoreStrategyProvider, pageFileStorageProvider, fileIOProcessorProvider);
  }

  public static SimpleComposer provideSimpleComposer(GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage,
      FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.provideSimpleComposer(documentStoreStrategy, pageFileStorage, fileIOProcessor));
  }

  @Override
  public SimpleComposer get() {
    // Evaluated left to right: document store strategy, page file storage, then file IO.
    return provideSimpleComposer(module, documentStoreStrategyProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get());
  }
}
