/*
 * Supplies a FileIOProcessor through Dagger's Factory interface by calling provideFileIOProcessor
 * on the held SdkStorageModule. It has no dependencies and no caching, so each get call runs the
 * module method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;

public final class SdkStorageModule_ProvideFileIOProcessorFactory
    implements Factory<FileIOProcessor> {
  public final SdkStorageModule module;

  public SdkStorageModule_ProvideFileIOProcessorFactory(SdkStorageModule module) {
    this.module = module;
  }

  @Override
  public FileIOProcessor get() {
    return provideFileIOProcessor(module);
  }

  public static SdkStorageModule_ProvideFileIOProcessorFactory create(SdkStorageModule module) {
    return new SdkStorageModule_ProvideFileIOProcessorFactory(module);
  }

  public static FileIOProcessor provideFileIOProcessor(SdkStorageModule instance) {
    // Rejects a null result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFileIOProcessor());
  }
}
