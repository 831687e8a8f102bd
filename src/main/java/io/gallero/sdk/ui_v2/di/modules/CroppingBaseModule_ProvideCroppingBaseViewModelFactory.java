/*
 * Supplies a cropping ViewModel on demand for Dagger. Seven dependency providers are held. Each
 * get() call pulls one value from each provider and hands them, with the stored
 * CroppingBaseModule, to the module's provideCroppingBaseViewModel. The result is null-checked
 * before it is returned. No state changes after construction, and nothing is cached, so every
 * get() reruns the module method with freshly fetched inputs.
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
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;

public final class CroppingBaseModule_ProvideCroppingBaseViewModelFactory implements Factory<ViewModel> {
  /**
   * The same module instance serves every get() call, so any state the module keeps is shared
   * across all ViewModels built here.
   */
  private final CroppingBaseModule module;

  /**
   * Providers are stored rather than resolved here, so lookups are deferred until get() and
   * repeated on each call.
   */
  private final Provider<CroppingConfiguration> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<DocumentStorage> documentStorageProvider;

  private final Provider<DocumentApi> documentApiProvider;

  private final Provider<DocumentRepository> documentRepositoryProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  public CroppingBaseModule_ProvideCroppingBaseViewModelFactory(CroppingBaseModule module,
      Provider<CroppingConfiguration> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<DocumentApi> documentApiProvider,
      Provider<DocumentRepository> documentRepositoryProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    // Arguments are stored without null checks; a null provider fails only later, with a
    // NullPointerException inside get().
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.documentStorageProvider = documentStorageProvider;
    this.documentApiProvider = documentApiProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public ViewModel get() {
    // Java evaluates these arguments left to right, so the providers are queried in exactly this
    // order on every call, configuration first and file IO processor last.
    return provideCroppingBaseViewModel(module, configurationProvider.get(), dispatchersProvider.get(), documentStorageProvider.get(), documentApiProvider.get(), documentRepositoryProvider.get(), pageFileStorageProvider.get(), fileIOProcessorProvider.get());
  }

  /**
   * Static counterpart of the constructor that wiring code can call without using new; it adds no
   * checks or caching.
   */
  public static CroppingBaseModule_ProvideCroppingBaseViewModelFactory create(
      CroppingBaseModule module, Provider<CroppingConfiguration> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<DocumentStorage> documentStorageProvider,
      Provider<DocumentApi> documentApiProvider,
      Provider<DocumentRepository> documentRepositoryProvider,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new CroppingBaseModule_ProvideCroppingBaseViewModelFactory(module, configurationProvider, dispatchersProvider, documentStorageProvider, documentApiProvider, documentRepositoryProvider, pageFileStorageProvider, fileIOProcessorProvider);
  }

  /**
   * Lets callers pass ready instances and bypass the providers entirely; despite its name,
   * dispatchersProvider here is an IDispatchersProvider value, not a Provider.
   */
  public static ViewModel provideCroppingBaseViewModel(CroppingBaseModule instance,
      CroppingConfiguration configuration, IDispatchersProvider dispatchersProvider,
      DocumentStorage documentStorage, DocumentApi documentApi,
      DocumentRepository documentRepository, PageFileStorage pageFileStorage,
      FileIOProcessor fileIOProcessor) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so get()
    // never hands out a null ViewModel.
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingBaseViewModel(configuration, dispatchersProvider, documentStorage, documentApi, documentRepository, pageFileStorage, fileIOProcessor));
  }
}
