/*
 * Supplies the acknowledgement screen's ViewModel for Dagger. Each get() fetches the host
 * DocumentScannerHostViewModel, the scanning flow, dispatchers, an analytics tracker and a Bundle
 * of arguments from their providers. It then forwards them, with the stored DocumentModule, to
 * provideAcknowledgementViewModel and null-checks the result. Providers are consulted anew on
 * every call, and nothing is cached.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.analytics.IGalleroAnalyticsTracker;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;
import io.gallero.sdk.ui_v2.document.screen.DocumentScannerHostViewModel;

public final class DocumentModule_ProvideAcknowledgementViewModelFactory implements Factory<ViewModel> {
  private final DocumentModule module;

  /**
   * Source of the host ViewModel passed as the base; fetched again on every get() rather than once
   * at construction.
   */
  private final Provider<DocumentScannerHostViewModel> baseViewModelProvider;

  private final Provider<DocumentScanningFlow> configurationProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider;

  /**
   * Provides the Bundle of arguments; a fresh get() reads whatever Bundle the provider returns at
   * that moment.
   */
  private final Provider<Bundle> argumentsProvider;

  public DocumentModule_ProvideAcknowledgementViewModelFactory(DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider,
      Provider<Bundle> argumentsProvider) {
    // Fields are final and set only here, so concurrent get() calls read the same providers.
    this.module = module;
    this.baseViewModelProvider = baseViewModelProvider;
    this.configurationProvider = configurationProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.argumentsProvider = argumentsProvider;
  }

  @Override
  public ViewModel get() {
    // Left-to-right evaluation fixes the lookup order: base ViewModel, flow, dispatchers,
    // analytics tracker, then arguments.
    return provideAcknowledgementViewModel(module, baseViewModelProvider.get(), configurationProvider.get(), dispatchersProvider.get(), analyticsTrackerProvider.get(), argumentsProvider.get());
  }

  /**
   * Static factory method mirroring the constructor's parameters.
   */
  public static DocumentModule_ProvideAcknowledgementViewModelFactory create(
      DocumentModule module,
      Provider<DocumentScannerHostViewModel> baseViewModelProvider,
      Provider<DocumentScanningFlow> configurationProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<IGalleroAnalyticsTracker> analyticsTrackerProvider,
      Provider<Bundle> argumentsProvider) {
    return new DocumentModule_ProvideAcknowledgementViewModelFactory(module, baseViewModelProvider, configurationProvider, dispatchersProvider, analyticsTrackerProvider, argumentsProvider);
  }

  /**
   * Bypasses the providers for callers holding the values; the DocumentScanningFlow arrives here
   * under the name flow.
   */
  public static ViewModel provideAcknowledgementViewModel(DocumentModule instance,
      DocumentScannerHostViewModel baseViewModel, DocumentScanningFlow flow,
      IDispatchersProvider dispatchersProvider, IGalleroAnalyticsTracker analyticsTracker,
      Bundle arguments) {
    // Throws a NullPointerException if the module yields null, keeping get()'s result non-null.
    return Preconditions.checkNotNullFromProvides(instance.provideAcknowledgementViewModel(baseViewModel, flow, dispatchersProvider, analyticsTracker, arguments));
  }
}
