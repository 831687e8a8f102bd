/*
 * Supplies a ComposerFactory from GalleroSdkModule.provideComposerFactory, giving it a SapManager
 * resolved at once and two Lazy handles for the base and P2 composer factories. Because those two
 * are wrapped instead of resolved, neither is built when the ComposerFactory is created. Each is
 * built only when code first calls get on its Lazy, so a composer factory that is never asked for
 * is never constructed. Each get here makes new Lazy wrappers and calls the module again.
 */
package io.gallero.sdk.di;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.compose.BaseComposerFactory;
import io.gallero.sdk.docprocessing.compose.ComposerFactory;
import io.gallero.sdk.process.compose.P2ComposerFactory;

public final class GalleroSdkModule_ProvideComposerFactoryFactory
    implements Factory<ComposerFactory> {
  public final GalleroSdkModule module;

  public final Provider<SapManager> sapManagerProvider;

  public final Provider<BaseComposerFactory> baseComposerFactoryProvider;

  public final Provider<P2ComposerFactory> p2ComposerFactoryProvider;

  public GalleroSdkModule_ProvideComposerFactoryFactory(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<P2ComposerFactory> p2ComposerFactoryProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.baseComposerFactoryProvider = baseComposerFactoryProvider;
    this.p2ComposerFactoryProvider = p2ComposerFactoryProvider;
  }

  @Override
  public ComposerFactory get() {
    // The SapManager is resolved eagerly, but the two composer factories are not. DoubleCheck.lazy
    // calls the wrapped provider at most once, on the first Lazy.get, and returns that same
    // instance afterwards. The cache lives in the wrapper, so two ComposerFactory instances from
    // separate get calls do not share it.
    return provideComposerFactory(
        module,
        sapManagerProvider.get(),
        DoubleCheck.lazy(baseComposerFactoryProvider),
        DoubleCheck.lazy(p2ComposerFactoryProvider));
  }

  public static GalleroSdkModule_ProvideComposerFactoryFactory create(
      GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider,
      Provider<BaseComposerFactory> baseComposerFactoryProvider,
      Provider<P2ComposerFactory> p2ComposerFactoryProvider) {
    return new GalleroSdkModule_ProvideComposerFactoryFactory(
        module, sapManagerProvider, baseComposerFactoryProvider, p2ComposerFactoryProvider);
  }

  /**
   * Takes Lazy parameters so that callers who invoke it directly also control when the composer
   * factories are built.
   */
  public static ComposerFactory provideComposerFactory(
      GalleroSdkModule instance,
      SapManager sapManager,
      Lazy<BaseComposerFactory> baseComposerFactory,
      Lazy<P2ComposerFactory> p2ComposerFactory) {
    // Fails with a NullPointerException if the module returns a null ComposerFactory.
    return Preconditions.checkNotNullFromProvides(
        instance.provideComposerFactory(sapManager, baseComposerFactory, p2ComposerFactory));
  }
}
