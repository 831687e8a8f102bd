/*
 * Supplies a DocumentApi by resolving a DocumentStorage, a PageFileStorage, a FileIOProcessor and
 * a DocumentRepository from their providers and passing them to
 * GalleroSdkModule.provideDocumentApi. The constructor and create only keep the module and the
 * four providers, and nothing is resolved until get. Every get resolves all four dependencies
 * again and calls the module again, so any sharing of instances depends on how those providers are
 * scoped.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;

/**
 * All fields are public and final, fixed at construction, with no other state.
 */
public final class GalleroSdkModule_ProvideDocumentApiFactory implements Factory<DocumentApi> {
  public final GalleroSdkModule module;

  public final Provider<DocumentStorage> documentStorageProvider;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public final Provider<DocumentRepository> documentRepositoryProvider;

  public GalleroSdkModule_ProvideDocumentApiFactory(
      GalleroSdkModule module,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    this.module = module;
    this.documentStorageProvider = documentStorageProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
  }

  @Override
  public DocumentApi get() {
    // The arguments are resolved strictly in parameter order: document storage, page file storage,
    // IO processor, then repository. If one provider throws, the ones after it are not called and
    // no DocumentApi is built.
    return provideDocumentApi(
        module,
        documentStorageProvider.get(),
        pageFileStorageProvider.get(),
        fileIOProcessorProvider.get(),
        documentRepositoryProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentApiFactory create(
      GalleroSdkModule module,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    return new GalleroSdkModule_ProvideDocumentApiFactory(
        module,
        documentStorageProvider,
        pageFileStorageProvider,
        fileIOProcessorProvider,
        documentRepositoryProvider);
  }

  /**
   * Static form for callers holding the four dependencies directly. The parameter order must match
   * the module method, since two of the types are storage classes that are easy to swap by
   * mistake.
   */
  public static DocumentApi provideDocumentApi(
      GalleroSdkModule instance,
      DocumentStorage documentStorage,
      PageFileStorage pageFileStorage,
      FileIOProcessor ioProcessor,
      DocumentRepository documentRepository) {
    // Turns a null DocumentApi from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDocumentApi(
            documentStorage, pageFileStorage, ioProcessor, documentRepository));
  }
}
