/*
 * Supplies a DocumentPageStorageProcessor by resolving a DocumentPageStorage, PageStorageSettings
 * and a FileIOProcessor from their providers and passing them to
 * GalleroSdkModule.provideDocumentPageStorageProcessor. The constructor and create only record the
 * module and the three providers. get resolves the dependencies in parameter order and then calls
 * the module. No instance is cached here, so repeated calls resolve everything again and whether
 * results share state rests with the providers.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.page.DocumentPageStorage;
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor;
import io.gallero.sdk.persistence.page.PageStorageSettings;

public final class GalleroSdkModule_ProvideDocumentPageStorageProcessorFactory
    implements Factory<DocumentPageStorageProcessor> {
  /**
   * The module whose provision method builds the processor; set once and never replaced.
   */
  public final GalleroSdkModule module;

  public final Provider<DocumentPageStorage> documentPageStorageProvider;

  public final Provider<PageStorageSettings> pageStorageSettingsProvider;

  public final Provider<FileIOProcessor> fileIOProcessorProvider;

  public GalleroSdkModule_ProvideDocumentPageStorageProcessorFactory(
      GalleroSdkModule module,
      Provider<DocumentPageStorage> documentPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    this.module = module;
    this.documentPageStorageProvider = documentPageStorageProvider;
    this.pageStorageSettingsProvider = pageStorageSettingsProvider;
    this.fileIOProcessorProvider = fileIOProcessorProvider;
  }

  @Override
  public DocumentPageStorageProcessor get() {
    // Evaluated left to right: page storage, then settings, then the IO processor. Settings are
    // read at request time, so this factory never holds a stale settings object between calls.
    return provideDocumentPageStorageProcessor(
        module,
        documentPageStorageProvider.get(),
        pageStorageSettingsProvider.get(),
        fileIOProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentPageStorageProcessorFactory create(
      GalleroSdkModule module,
      Provider<DocumentPageStorage> documentPageStorageProvider,
      Provider<PageStorageSettings> pageStorageSettingsProvider,
      Provider<FileIOProcessor> fileIOProcessorProvider) {
    return new GalleroSdkModule_ProvideDocumentPageStorageProcessorFactory(
        module, documentPageStorageProvider, pageStorageSettingsProvider, fileIOProcessorProvider);
  }

  /**
   * Static form that skips the providers and still applies the null check to the module result.
   */
  public static DocumentPageStorageProcessor provideDocumentPageStorageProcessor(
      GalleroSdkModule instance,
      DocumentPageStorage documentPageStorage,
      PageStorageSettings pageStorageSettings,
      FileIOProcessor fileIOProcessor) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // processor never reaches a caller.
    return Preconditions.checkNotNullFromProvides(
        instance.provideDocumentPageStorageProcessor(
            documentPageStorage, pageStorageSettings, fileIOProcessor));
  }
}
