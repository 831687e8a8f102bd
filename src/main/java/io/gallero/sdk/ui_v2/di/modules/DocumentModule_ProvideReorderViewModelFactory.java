/*
 * Builds the ViewModel for page reordering by asking DocumentModule for it. It passes the shared
 * host ViewModel, the scanning flow configuration and the dispatcher source. The three providers
 * are stored at construction and are only resolved inside get(), which then calls the static
 * provide method.
 */
package io.gallero.sdk.ui_v2.di.modules;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideReorderViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public DocumentModule_ProvideReorderViewModelFactory(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Resolves the three providers again on every call, in argument order; this factory does no
   * caching.
   */
  @Override
  public ViewModel get() {
    return provideReorderViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProvider.get());
  }

  public static DocumentModule_ProvideReorderViewModelFactory create(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new DocumentModule_ProvideReorderViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProvider);
  }

  /**
   * If the module method yields null, Dagger's checkNotNullFromProvides throws a
   * NullPointerException instead of returning null.
   */
  public static ViewModel provideReorderViewModel(DocumentModule instance,
      DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration,
      IDispatchersProvider dispatchersProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideReorderViewModel(baseViewModel, configuration, dispatchersProvider));
  }
}
