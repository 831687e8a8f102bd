/*
 * Holds a provider for the file I/O processor. On each get(), it resolves that provider and asks
 * ImageFetcherFactoryModule for the fetcher factory through the static bindImageFetcherFactory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import coil.fetch.Fetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri;

/**
 * Supplies the Coil Fetcher.Factory for GalleroImageUri values. The module builds it from the file
 * I/O processor.
 */
public final class ImageFetcherFactoryModule_BindImageFetcherFactoryFactory implements Factory<Fetcher.Factory<GalleroImageUri>> {
  private final ImageFetcherFactoryModule module;

  private final Provider<FileIOProcessor> fileIOProcessorProvider;

  public ImageFetcherFactoryModule_BindImageFetcherFactoryFactory(ImageFetcherFactoryModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  /**
   * The file I/O processor is fetched from its provider on every call, so the module method runs
   * once per request.
   */
  @Override
  public Fetcher.Factory<GalleroImageUri> get() {
    return bindImageFetcherFactory(module, fileIOProcessorProvider.get());
  }

  public static ImageFetcherFactoryModule_BindImageFetcherFactoryFactory create(
      ImageFetcherFactoryModule module, Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new ImageFetcherFactoryModule_BindImageFetcherFactoryFactory(module, fileIOProcessorProvider);
  }

  /**
   * Wraps the module call in checkNotNullFromProvides, so a null factory surfaces as a
   * NullPointerException at this point.
   */
  public static Fetcher.Factory<GalleroImageUri> bindImageFetcherFactory(
      ImageFetcherFactoryModule instance, FileIOProcessor fileIOProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.bindImageFetcherFactory(fileIOProcessor));
  }
}
