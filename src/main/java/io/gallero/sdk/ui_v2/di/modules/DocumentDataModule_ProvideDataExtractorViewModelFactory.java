/*
 * Creates the data-extractor screen's ViewModel for Dagger from the screen configuration, the
 * native configuration, a data extractor factory, dispatchers and an Android Context. On each
 * get() the five providers are queried and their values forwarded, with the stored
 * DocumentDataModule, to provideDataExtractorViewModel. The result is checked for null. The
 * factory keeps no state beyond the module and providers it was built with.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.documentdata.IDocumentDataExtractorFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration;
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration;

public final class DocumentDataModule_ProvideDataExtractorViewModelFactory implements Factory<ViewModel> {
  private final DocumentDataModule module;

  private final Provider<DocumentDataExtractorScreenConfiguration> configurationProvider;

  private final Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider;

  private final Provider<IDocumentDataExtractorFactory> dataExtractorFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  /**
   * The Context is resolved per get() like the other inputs; which Context it is depends on the
   * provider bound here.
   */
  private final Provider<Context> contextProvider;

  public DocumentDataModule_ProvideDataExtractorViewModelFactory(DocumentDataModule module,
      Provider<DocumentDataExtractorScreenConfiguration> configurationProvider,
      Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider,
      Provider<IDocumentDataExtractorFactory> dataExtractorFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider,
      Provider<Context> contextProvider) {
    // Stored as given; a null provider is not detected until get() dereferences it.
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.nativeConfigurationProvider = nativeConfigurationProvider;
    this.dataExtractorFactoryProvider = dataExtractorFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModel get() {
    // Providers are called left to right: screen configuration, native configuration, extractor
    // factory, dispatchers, then Context.
    return provideDataExtractorViewModel(module, configurationProvider.get(), nativeConfigurationProvider.get(), dataExtractorFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  /**
   * Creates a factory exactly as the constructor does.
   */
  public static DocumentDataModule_ProvideDataExtractorViewModelFactory create(
      DocumentDataModule module,
      Provider<DocumentDataExtractorScreenConfiguration> configurationProvider,
      Provider<DocumentDataExtractorNativeConfiguration> nativeConfigurationProvider,
      Provider<IDocumentDataExtractorFactory> dataExtractorFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new DocumentDataModule_ProvideDataExtractorViewModelFactory(module, configurationProvider, nativeConfigurationProvider, dataExtractorFactoryProvider, dispatchersProvider, contextProvider);
  }

  /**
   * Lets the module method run with explicit values instead of providers; parameters map one to
   * one onto the module call in the same order.
   */
  public static ViewModel provideDataExtractorViewModel(DocumentDataModule instance,
      DocumentDataExtractorScreenConfiguration configuration,
      DocumentDataExtractorNativeConfiguration nativeConfiguration,
      IDocumentDataExtractorFactory dataExtractorFactory,
      IDispatchersProvider dispatchersProvider, Context context) {
    // Ensures a non-null result by throwing a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDataExtractorViewModel(configuration, nativeConfiguration, dataExtractorFactory, dispatchersProvider, context));
  }
}
