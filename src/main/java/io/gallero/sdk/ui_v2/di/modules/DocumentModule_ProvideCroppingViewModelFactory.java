/*
 * Builds the cropping ViewModel for the document-scanning flow for Dagger. Its inputs are the host
 * DocumentScannerHostViewModel, the DocumentScanningFlow, scanner and quality-analyzer factories,
 * dispatchers, and a Bundle of arguments. get() resolves all six providers each time and passes
 * the values, with the stored DocumentModule, to provideCroppingViewModel. It null-checks the
 * result. Beyond the cropping factory for CroppingModule, it adds a Bundle argument and takes its
 * host and configuration from the document-scanner side.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideCroppingViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  /**
   * Supplies the document scanner host ViewModel used as the base; it is re-fetched on every
   * get().
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  /**
   * Despite its name, this provider yields a DocumentScanningFlow, which the module method
   * receives as configuration.
   */
  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  /**
   * Source of the Bundle passed last to the module; each get() reads it anew.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideCroppingViewModelFactory(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Bundle> argumentsProvider) {
    // Plain assignment with no validation; a null provider surfaces only as a NullPointerException
    // in get().
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.argumentsProvider = argumentsProvider;
  }

  @Override
  public ViewModel get() {
    // Java evaluates these left to right, so the base ViewModel is resolved first and the
    // arguments Bundle last.
    return provideCroppingViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProvider.get(), argumentsProvider.get());
  }

  /**
   * Same as the constructor, exposed as a static method for wiring code.
   */
  public static DocumentModule_ProvideCroppingViewModelFactory create(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideCroppingViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProvider, argumentsProvider);
  }

  /**
   * Direct route with concrete values; the parameter named configuration holds the
   * DocumentScanningFlow, not a cropping configuration.
   */
  public static ViewModel provideCroppingViewModel(DocumentModule instance,
      DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration,
      IDocumentScannerFactory documentScannerFactory,
      IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory,
      IDispatchersProvider dispatchersProvider, Bundle arguments) {
    // A null from the module is turned into a NullPointerException, so this method and get() never
    // return null.
    return Preconditions.checkNotNullFromProvides(instance.provideCroppingViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider, arguments));
  }
}
