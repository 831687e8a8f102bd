/*
 * Supplies the DocumentRepository by passing a set of ResultStorage<Object> instances to the
 * module's provideDocumentRepository method, resolving the set at each get() call.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.docprocessing.DocumentRepository;
import io.gallero.sdk.ui.result.ResultStorage;

import java.util.Set;

public final class GalleroSdkModule_ProvideDocumentRepositoryFactory implements Factory<DocumentRepository> {
  public final GalleroSdkModule module;

  /**
   * The repository receives the set as a single value. Its size and contents are decided by
   * whatever binds this provider.
   */
  public final Provider<Set<ResultStorage<Object>>> resultStorageSetProvider;

  public GalleroSdkModule_ProvideDocumentRepositoryFactory(GalleroSdkModule module,
      Provider<Set<ResultStorage<Object>>> resultStorageSetProvider) {
    this.module = module;
    this.resultStorageSetProvider = resultStorageSetProvider;
  }

  @Override
  public DocumentRepository get() {
    return provideDocumentRepository(module, resultStorageSetProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentRepositoryFactory create(GalleroSdkModule module,
      Provider<Set<ResultStorage<Object>>> resultStorageSetProvider) {
    return new GalleroSdkModule_ProvideDocumentRepositoryFactory(module, resultStorageSetProvider);
  }

  public static DocumentRepository provideDocumentRepository(GalleroSdkModule instance,
      Set<ResultStorage<Object>> resultStorageSet) {
    // Null results from the module are rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentRepository(resultStorageSet));
  }
}
