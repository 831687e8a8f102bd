/*
 * Builds a DraftPageStorage by reading PageStorageSettings from its provider and passing them to
 * SdkStorageModule.provideDraftPageStorage. The settings are fetched on every get call rather than
 * at construction. Each call therefore sees whatever the provider returns at that moment.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage;

public final class SdkStorageModule_ProvideDraftPageStorageFactory
    implements Factory<DraftPageStorage> {
  public final SdkStorageModule module;

  public final Provider<PageStorageSettings> settingsProvider;

  public SdkStorageModule_ProvideDraftPageStorageFactory(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DraftPageStorage get() {
    return provideDraftPageStorage(module, settingsProvider.get());
  }

  public static SdkStorageModule_ProvideDraftPageStorageFactory create(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider) {
    return new SdkStorageModule_ProvideDraftPageStorageFactory(module, settingsProvider);
  }

  public static DraftPageStorage provideDraftPageStorage(SdkStorageModule instance,
      PageStorageSettings settings) {
    // checkNotNullFromProvides turns a null result into a NullPointerException instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideDraftPageStorage(settings));
  }
}
