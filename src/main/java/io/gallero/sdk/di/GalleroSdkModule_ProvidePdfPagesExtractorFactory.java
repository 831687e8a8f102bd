/*
 * Creates a PdfPagesExtractor from page file storage, a file IO processor and the Application,
 * each resolved from its provider on every get() call and passed to the module's provides method
 * through the static helper. The factory holds the module and three providers and keeps no
 * produced object, so repeated get() calls repeat the module call. A null return is rejected with
 * NullPointerException.
 */
package io.gallero.sdk.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.PdfPagesExtractor;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.legacy.PageFileStorage;

public final class GalleroSdkModule_ProvidePdfPagesExtractorFactory implements Factory<PdfPagesExtractor> {
  public final GalleroSdkModule module;

  public final Provider<PageFileStorage> pageFileStorageProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  /**
   * Typed as Application, a subclass of Context, so a binding for Application itself is required.
   */
  public final Provider<Application> applicationProvider;

  public GalleroSdkModule_ProvidePdfPagesExtractorFactory(GalleroSdkModule module,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
    this.applicationProvider = applicationProvider;
  }

  public static GalleroSdkModule_ProvidePdfPagesExtractorFactory create(GalleroSdkModule module,
      Provider<PageFileStorage> pageFileStorageProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider,
      Provider<Application> applicationProvider) {
    return new GalleroSdkModule_ProvidePdfPagesExtractorFactory(module, pageFileStorageProvider, fileIOProcessorProvider, applicationProvider);
  }

  public static PdfPagesExtractor providePdfPagesExtractor(GalleroSdkModule instance,
      PageFileStorage pageFileStorage, FileIOProcessor fileIOProcessor, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.providePdfPagesExtractor(pageFileStorage, fileIOProcessor, application));
  }

  @Override
  public PdfPagesExtractor get() {
    // Providers are asked left to right: page file storage, file IO, then Application.
    return providePdfPagesExtractor(module, pageFileStorageProvider.get(), fileIOProcessorProvider.get(), applicationProvider.get());
  }
}
