/*
 * Supplies the DocumentStoreStrategy by handing an Android Context to the module's
 * provideDocumentStoreStrategy method. The Context is taken from its provider at each get() call,
 * and a null strategy is rejected.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.document.DocumentStoreStrategy;

public final class GalleroSdkModule_ProvideDocumentStoreStrategyFactory implements Factory<DocumentStoreStrategy> {
  public final GalleroSdkModule module;

  public final Provider<Context> contextProvider;

  public GalleroSdkModule_ProvideDocumentStoreStrategyFactory(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DocumentStoreStrategy get() {
    // The Context is not captured at construction, so the strategy receives whichever Context the
    // provider yields at call time.
    return provideDocumentStoreStrategy(module, contextProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentStoreStrategyFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return new GalleroSdkModule_ProvideDocumentStoreStrategyFactory(module, contextProvider);
  }

  public static DocumentStoreStrategy provideDocumentStoreStrategy(GalleroSdkModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentStoreStrategy(context));
  }
}
