/*
 * Supplies a ViewModel for the document scanning camera screen. It pulls eight dependencies from
 * their providers and passes them to a method on DocumentModule. Because the class holds providers
 * rather than values, nothing is resolved when the factory is built; each dependency is fetched
 * when get() runs. The static create method wraps providers, and the static provide method takes
 * values that are already resolved. Both paths end in the same module call, and its result is
 * checked for null before it is returned.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.documentqualityanalyzer.IDocumentQualityAnalyzerFactory;
import io.gallero.sdk.documentscanner.IDocumentScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideDocumentScanningCameraViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDocumentScannerFactory> documentScannerFactoryProvider;

  private final Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Arguments bundle handed to the module together with the Android Context. Like the other
   * providers, it is read only when get() runs, not when this factory is constructed.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideDocumentScanningCameraViewModelFactory(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> contextProvider, Provider<Bundle> argumentsProvider) {
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.documentScannerFactoryProvider = documentScannerFactoryProvider;
    this.documentQualityAnalyzerFactoryProvider = documentQualityAnalyzerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.contextProvider = contextProvider;
    this.argumentsProvider = argumentsProvider;
  }

  /**
   * Each call resolves every provider again, in the order the arguments are written, because Java
   * evaluates arguments left to right. It then delegates to the static method. No result is cached
   * here, so whether two calls return the same ViewModel depends only on what the module and the
   * providers hand back.
   */
  @Override
  public ViewModel get() {
    return provideDocumentScanningCameraViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), documentScannerFactoryProvider.get(), documentQualityAnalyzerFactoryProvider.get(), dispatchersProvider.get(), analyticsTrackerProvider.get(), contextProvider.get(), argumentsProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor. It stores the providers without
   * calling any of them.
   */
  public static DocumentModule_ProvideDocumentScanningCameraViewModelFactory create(
      DocumentModule module, Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDocumentScannerFactory> documentScannerFactoryProvider,
      Provider<IDocumentQualityAnalyzerFactory> documentQualityAnalyzerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider,
      Provider<Context> contextProvider, Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideDocumentScanningCameraViewModelFactory(module, baseViewModelProvider, configurationProvider, documentScannerFactoryProvider, documentQualityAnalyzerFactoryProvider, dispatchersProvider, analyticsTrackerProvider, contextProvider, argumentsProvider);
  }

  /**
   * Lets a caller that already holds the resolved values build the ViewModel without going through
   * providers. If the module method returns null, checkNotNullFromProvides throws a
   * NullPointerException, so this method does not return null.
   */
  public static ViewModel provideDocumentScanningCameraViewModel(DocumentModule instance,
      DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow configuration,
      IDocumentScannerFactory documentScannerFactory,
      IDocumentQualityAnalyzerFactory documentQualityAnalyzerFactory,
      IDispatchersProvider dispatchersProvider, IGalleroAnalyticsTracker analyticsTracker,
      Context context, Bundle arguments) {
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningCameraViewModel(baseViewModel, configuration, documentScannerFactory, documentQualityAnalyzerFactory, dispatchersProvider, analyticsTracker, context, arguments));
  }
}
