/*
 * Produces the review screen's ViewModel from five dependencies: the host ViewModel, the scanning
 * flow configuration, the dispatcher source, a file I/O processor and an arguments Bundle. The
 * constructor and create() only keep the providers. get() resolves them and forwards the values to
 * the static provideReviewViewModel, which calls DocumentModule and rejects a null result. Unlike
 * the reorder factory, this one also needs file access and the screen arguments.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideReviewViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Bundle of screen arguments passed to the module as the last argument in both call paths.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideReviewViewModelFactory(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider, Provider<Bundle> argumentsProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.argumentsProvider = argumentsProvider;
  }

  /**
   * Every invocation calls all five providers again before delegating, so this class reuses
   * nothing from an earlier call.
   */
  @Override
  public ViewModel get() {
    return provideReviewViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProvider.get(), fileIOProcessorProvider.get(), argumentsProvider.get());
  }

  public static DocumentModule_ProvideReviewViewModelFactory create(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideReviewViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProvider, fileIOProcessorProvider, argumentsProvider);
  }

  /**
   * Does the same work as get(), but for callers that already hold the values. A null from the
   * module triggers a NullPointerException rather than being returned.
   */
  public static ViewModel provideReviewViewModel(DocumentModule instance,
      DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration,
      IDispatchersProvider dispatchersProvider, FileIOProcessor fileIOProcessor, Bundle arguments) {
    return Preconditions.checkNotNullFromProvides(instance.provideReviewViewModel(baseViewModel, configuration, dispatchersProvider, fileIOProcessor, arguments));
  }
}
