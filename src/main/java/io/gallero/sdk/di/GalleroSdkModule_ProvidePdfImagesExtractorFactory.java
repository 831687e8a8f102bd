/*
 * Supplies a PdfImagesExtractor by resolving a file IO processor and the Application from
 * providers and passing them, with the module, to the module's provides method. Each get() call
 * repeats both lookups and the module call, and a null result throws NullPointerException.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.pdf.PdfImagesExtractor;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;

public final class GalleroSdkModule_ProvidePdfImagesExtractorFactory implements Factory<PdfImagesExtractor> {
  public final GalleroSdkModule module;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Typed as Application rather than a plain Context, so an Application binding is what satisfies
   * this dependency.
   */
  public final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvidePdfImagesExtractorFactory(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.applicationProvider = applicationProvider;
  }

  public static GalleroSdkModule_ProvidePdfImagesExtractorFactory create(GalleroSdkModule module,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvidePdfImagesExtractorFactory(module, fileIOProcessorProvider, applicationProvider);
  }

  public static PdfImagesExtractor providePdfImagesExtractor(GalleroSdkModule instance,
      FileIOProcessor fileIOProcessor, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providePdfImagesExtractor(fileIOProcessor, application));
  }

  @Override
  public PdfImagesExtractor get() {
    // File IO is resolved before the Application; an exception from the first provider means the
    // second is never asked.
    return providePdfImagesExtractor(module, fileIOProcessorProvider.get(), applicationProvider.get());
  }
}
