/*
 * Builds a LegacyPageStorage by asking its provider for PageStorageSettings and passing them to
 * SdkStorageModule.provideLegacyPageStorage. Nothing is cached: each get call reads the settings
 * provider again and calls the module method again. The draft and document page storage factories
 * take the same settings type.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sdk.persistence.page.PageStorageSettings;
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage;

public final class SdkStorageModule_ProvideLegacyPageStorageFactory
    implements Factory<LegacyPageStorage> {
  public final SdkStorageModule module;

  public final Provider<PageStorageSettings> settingsProvider;

  public SdkStorageModule_ProvideLegacyPageStorageFactory(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LegacyPageStorage get() {
    return provideLegacyPageStorage(module, settingsProvider.get());
  }

  public static SdkStorageModule_ProvideLegacyPageStorageFactory create(SdkStorageModule module,
      Provider<PageStorageSettings> settingsProvider) {
    return new SdkStorageModule_ProvideLegacyPageStorageFactory(module, settingsProvider);
  }

  public static LegacyPageStorage provideLegacyPageStorage(SdkStorageModule instance,
      PageStorageSettings settings) {
    // A null return from the module method is reported as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideLegacyPageStorage(settings));
  }
}
