/*
 * Supplies a TiffGeneratorManager by resolving a Context and a file IO processor from providers
 * and passing them, with the module, to the module's provides method. Nothing is cached, so each
 * get() call repeats both lookups and the module call, and a null result throws
 * NullPointerException.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.tiff.TiffGeneratorManager;

public final class GalleroSdkModule_ProvideTiffGeneratorManagerFactory implements Factory<TiffGeneratorManager> {
  public final GalleroSdkModule module;

  /**
   * Typed as Context, so any Context binding fits here.
   */
  public final Provider<Context> contextProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public GalleroSdkModule_ProvideTiffGeneratorManagerFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  public static GalleroSdkModule_ProvideTiffGeneratorManagerFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new GalleroSdkModule_ProvideTiffGeneratorManagerFactory(module, contextProvider, fileIOProcessorProvider);
  }

  public static TiffGeneratorManager provideTiffGeneratorManager(GalleroSdkModule instance,
      Context context, FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.provideTiffGeneratorManager(context, fileIOProcessor));
  }

  @Override
  public TiffGeneratorManager get() {
    // Context is resolved before file IO; if its provider throws, file IO is never asked and the
    // module is not called.
    return provideTiffGeneratorManager(module, contextProvider.get(), fileIOProcessorProvider.get());
  }
}
