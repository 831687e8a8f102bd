/*
 * Builds an ImageFileIOProcessor on top of a FileIOProcessor: get resolves the FileIOProcessor
 * provider and passes the result to SdkStorageModule.provideImageFileIOProcessor. The provider is
 * asked on each get call. Whether the image processor shares one FileIOProcessor with the page
 * storage factories depends on how that provider is bound.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;

public final class SdkStorageModule_ProvideImageFileIOProcessorFactory
    implements Factory<ImageFileIOProcessor> {
  public final SdkStorageModule module;

  public final Provider<FileIOProcessor> processorProvider;

  public SdkStorageModule_ProvideImageFileIOProcessorFactory(SdkStorageModule module,
      Provider<FileIOProcessor> processorProvider) {
    this.module = module;
    this.processorProvider = processorProvider;
  }

  @Override
  public ImageFileIOProcessor get() {
    return provideImageFileIOProcessor(module, processorProvider.get());
  }

  public static SdkStorageModule_ProvideImageFileIOProcessorFactory create(SdkStorageModule module,
      Provider<FileIOProcessor> processorProvider) {
    return new SdkStorageModule_ProvideImageFileIOProcessorFactory(module, processorProvider);
  }

  public static ImageFileIOProcessor provideImageFileIOProcessor(SdkStorageModule instance,
      FileIOProcessor processor) {
    // A null from the module method is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideImageFileIOProcessor(processor));
  }
}
