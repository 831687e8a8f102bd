package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.document.DocumentStorage;

public final class SdkStorageModule_ProvideDocumentStorageFactory
    implements Factory<DocumentStorage> {
  public final SdkStorageModule module;

  public SdkStorageModule_ProvideDocumentStorageFactory(SdkStorageModule module) {
    this.module = module;
  }

  @Override
  public DocumentStorage get() {
    // The module is asked on each call; nothing is stored in this class.
    return provideDocumentStorage(module);
  }

  public static SdkStorageModule_ProvideDocumentStorageFactory create(SdkStorageModule module) {
    return new SdkStorageModule_ProvideDocumentStorageFactory(module);
  }

  public static DocumentStorage provideDocumentStorage(SdkStorageModule instance) {
    // A null DocumentStorage throws NullPointerException here, before page storage could receive
    // it.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentStorage());
  }
}
