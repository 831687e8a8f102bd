/*
 * Supplies a ComposerCache by resolving a Context from its provider and passing it to
 * GalleroSdkModule.provideComposerCache. Construction stores only the module and provider. Each
 * get resolves the Context anew and calls the module method again.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.compose.ComposerCache;

public final class GalleroSdkModule_ProvideComposerCacheFactory
    implements Factory<ComposerCache> {
  public final GalleroSdkModule module;

  public final Provider<Context> contextProvider;

  public GalleroSdkModule_ProvideComposerCacheFactory(
      GalleroSdkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ComposerCache get() {
    // The Context is resolved at request time, not when the factory is created.
    return provideComposerCache(module, contextProvider.get());
  }

  public static GalleroSdkModule_ProvideComposerCacheFactory create(
      GalleroSdkModule module, Provider<Context> contextProvider) {
    return new GalleroSdkModule_ProvideComposerCacheFactory(module, contextProvider);
  }

  public static ComposerCache provideComposerCache(GalleroSdkModule instance, Context context) {
    // A null cache from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        instance.provideComposerCache(context));
  }
}
