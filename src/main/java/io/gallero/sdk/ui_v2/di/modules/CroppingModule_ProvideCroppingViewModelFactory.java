/*
 * Builds the cropping screen's ViewModel for Dagger from a host CroppingHostViewModel, the
 * cropping configuration, scanner and quality-analyzer factories, and a dispatchers provider.
 * get() resolves all five providers on every call and passes the values, with the held
 * CroppingModule, to provideCroppingViewModel. A null result is rejected. Nothing is cached
 * between calls.
 */
package io.gallero.sdk.ui_v2.di.modules;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration;
import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

public final class CroppingModule_ProvideCroppingViewModelFactory implements Factory<ViewModel> {
  private final CroppingModule module;

  /**
   * Supplies the host ViewModel that the produced ViewModel receives as its base; it is fetched
   * again on each get(), so whether calls share one host depends on how this provider is bound.
   */
  private final Provider<CroppingHostViewModel> baseViewModelProvider;

  private final Provider<CroppingConfiguration> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  public CroppingModule_ProvideCroppingViewModelFactory(CroppingModule module,
      Provider<CroppingHostViewModel> baseViewModelProvider,
      Provider<CroppingConfiguration> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    // Fields are assigned once and never reassigned, so a factory's inputs are fixed for its
    // lifetime.
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public ViewModel get() {
    // Arguments are evaluated left to right, so the base ViewModel is obtained before
    // configuration, the two factories and the dispatchers.
    return provideCroppingViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProvider.get());
  }

  /**
   * Equivalent to calling the constructor directly; it is the usual entry point for component
   * wiring.
   */
  public static CroppingModule_ProvideCroppingViewModelFactory create(CroppingModule module,
      Provider<CroppingHostViewModel> baseViewModelProvider,
      Provider<CroppingConfiguration> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider) {
    return new CroppingModule_ProvideCroppingViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProvider);
  }

  /**
   * Usable without a factory instance when all inputs are already at hand; the argument order must
   * match the module method it forwards to.
   */
  public static ViewModel provideCroppingViewModel(CroppingModule instance,
      CroppingHostViewModel baseViewModel, CroppingConfiguration configuration,
      IDocumentScannerFactory documentScannerFactory,
      IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory,
      IDispatchersProvider dispatchersProvider) {
    // A null from the module method becomes a NullPointerException here rather than a null
    // ViewModel reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider));
  }
}
