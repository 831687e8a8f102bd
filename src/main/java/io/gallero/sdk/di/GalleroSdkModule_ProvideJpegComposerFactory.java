/*
 * Supplies the JpegComposer by passing a DocumentStoreStrategy and a PageFileStorage to the
 * module's provideJpegComposer. Both providers are held from construction and resolved on each
 * get() call, the strategy first and the page file storage second.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.compose.JpegComposer;
import io.gallero.sdk.persistence.document.DocumentStoreStrategy;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvideJpegComposerFactory implements Factory<JpegComposer> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStoreStrategy> documentStoreStrategyProvider;

  /**
   * This input is of type PageFileStorage, which is distinct from the DraftPageFileStorage used by
   * the draft page processor.
   */
  public final Provider<PageFileStorage> pageFileStorageProvider;

  public GalleroSdkModule_ProvideJpegComposerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.documentStoreStrategyProvider = documentStoreStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  @Override
  public JpegComposer get() {
    return provideJpegComposer(module, documentStoreStrategyProvider.get(), pageFileStorageProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same two providers.
   */
  public static GalleroSdkModule_ProvideJpegComposerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> documentStoreStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new GalleroSdkModule_ProvideJpegComposerFactory(module, documentStoreStrategyProvider, pageFileStorageProvider);
  }

  public static JpegComposer provideJpegComposer(GalleroSdkModule instance,
      DocumentStoreStrategy documentStoreStrategy, PageFileStorage pageFileStorage) {
    // A null composer from the module is turned into a NullPointerException, so get() never hands
    // back null.
    return Preconditions.checkNotNullFromProvides(instance.provideJpegComposer(documentStoreStrategy, pageFileStorage));
  }
}
