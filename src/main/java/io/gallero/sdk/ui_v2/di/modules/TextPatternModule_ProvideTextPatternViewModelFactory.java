/*
 * Gives the text pattern scanner screen its ViewModel. Four providers (screen configuration,
 * scanner factory, dispatcher source and Context) are stored at construction and resolved only
 * when get() runs. The resolved values go to the static provideTextPatternViewModel, which calls
 * TextPatternModule and refuses a null result. Callers that already have the values can call that
 * static method directly and skip the providers.
 */
package io.gallero.sdk.ui_v2.di.modules;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.textpattern.ITextPatternScannerFactory;
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider;
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration;

public final class TextPatternModule_ProvideTextPatternViewModelFactory implements Factory<ViewModel> {
  private final TextPatternModule module;

  private final Provider<TextPatternScannerScreenConfiguration> configurationProvider;

  private final Provider<ITextPatternScannerFactory> scannerFactoryProvider;

  private final Provider<IDispatchersProvider> dispatchersProvider;

  private final Provider<Context> contextProvider;

  public TextPatternModule_ProvideTextPatternViewModelFactory(TextPatternModule module,
      Provider<TextPatternScannerScreenConfiguration> configurationProvider,
      Provider<ITextPatternScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
    this.scannerFactoryProvider = scannerFactoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * All four providers are resolved again on each call; this factory keeps no instance between
   * calls.
   */
  @Override
  public ViewModel get() {
    return provideTextPatternViewModel(module, configurationProvider.get(), scannerFactoryProvider.get(), dispatchersProvider.get(), contextProvider.get());
  }

  public static TextPatternModule_ProvideTextPatternViewModelFactory create(
      TextPatternModule module,
      Provider<TextPatternScannerScreenConfiguration> configurationProvider,
      Provider<ITextPatternScannerFactory> scannerFactoryProvider,
      Provider<IDispatchersProvider> dispatchersProvider, Provider<Context> contextProvider) {
    return new TextPatternModule_ProvideTextPatternViewModelFactory(module, configurationProvider, scannerFactoryProvider, dispatchersProvider, contextProvider);
  }

  /**
   * Argument order matches the module method: configuration, scanner factory, dispatchers, then
   * context. A null return makes checkNotNullFromProvides throw a NullPointerException.
   */
  public static ViewModel provideTextPatternViewModel(TextPatternModule instance,
      TextPatternScannerScreenConfiguration configuration,
      ITextPatternScannerFactory scannerFactory, IDispatchersProvider dispatchersProvider,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideTextPatternViewModel(configuration, scannerFactory, dispatchersProvider, context));
  }
}
