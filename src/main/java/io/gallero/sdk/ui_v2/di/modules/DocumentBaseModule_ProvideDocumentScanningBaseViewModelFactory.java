/*
 * Produces the base document-scanning ViewModel for Dagger. Eight providers feed it: the scanning
 * flow, native configuration, dispatchers, document and page storage, a file IO processor, the
 * document API and the document repository. get() resolves each provider, then passes the values,
 * with the stored DocumentBaseModule, to provideDocumentScanningBaseViewModel. The null check
 * after that call guarantees a non-null ViewModel. No value is memoized, so each get() repeats the
 * whole lookup and the module call.
 */
package io.gallero.sdk.ui_v2.di.modules;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.DocumentApi;
import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.persistence.document.DocumentStorage;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.PageFileStorage;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentNativeConfiguration;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;

public final class DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory implements Factory<ViewModel> {
  private final DocumentBaseModule module;

  /**
   * Holds the provider for the DocumentScanningFlow; it is passed on as the flow argument, not as
   * the configuration argument.
   */
  private final Provider<DocumentScanningFlow> configurationProvider;

  /**
   * Provides the DocumentNativeConfiguration that ends up in the parameter named configuration of
   * the module method.
   */
  private final Provider<DocumentNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<DocumentStorage> documentStorageProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  private final Provider<DocumentApi> documentApiProvider;

  private final Provider<DocumentRepository> documentRepositoryProvider;

  public DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory(DocumentBaseModule module,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<DocumentNativeConfiguration> nativeConfigurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentApi> documentApiProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    // All nine fields are final and set only here, so the factory has no mutable state.
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.documentStorageProvider = documentStorageProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.documentApiProvider = documentApiProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
  }

  @Override
  public ViewModel get() {
    // Argument order follows the module method's parameters: flow, native configuration,
    // dispatchers, document storage, page file storage, file IO processor, API, repository. Java
    // evaluates them left to right, so providers run in that order.
    return provideDocumentScanningBaseViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), dispatchersProvider.get(), documentStorageProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get(), documentApiProvider.get(), documentRepositoryProvider.get());
  }

  /**
   * Static wrapper around the constructor with an identical parameter list.
   */
  public static DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory create(
      DocumentBaseModule module, Provider<DocumentScanningFlow> configurationProvider,
      Provider<DocumentNativeConfiguration> nativeConfigurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<DocumentApi> documentApiProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    return new DocumentBaseModule_ProvideDocumentScanningBaseViewModelFactory(module, configurationProvider, nativeConfigurationProvider, dispatchersProvider, documentStorageProvider, pageFileStorageProvider, fileIOProcessorProvider, documentApiProvider, documentRepositoryProvider);
  }

  /**
   * Static route for callers that already hold the dependencies. Note the renaming: flow comes
   * from configurationProvider and configuration from nativeConfigurationProvider.
   */
  public static ViewModel provideDocumentScanningBaseViewModel(DocumentBaseModule instance,
      DocumentScanningFlow flow, DocumentNativeConfiguration configuration,
      IDispatchersProvider dispatchersProvider, DocumentStorage documentStorage,
      PageFileStorage pageFileStorage, FileIOProcessor fileIOProcessor, DocumentApi documentApi,
      DocumentRepository documentRepository) {
    // Rejects a null return from the module with a NullPointerException, so get() always yields a
    // ViewModel.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningBaseViewModel(flow, configuration, dispatchersProvider, documentStorage, pageFileStorage, fileIOProcessor, documentApi, documentRepository));
  }
}
