/*
 * Supplies PageStorageSettings through Dagger's Factory interface by calling
 * providePageStorageSettings on the held SdkStorageModule. It has no dependencies and caches
 * nothing, so each get call runs the module method again.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.page.PageStorageSettings;

public final class SdkStorageModule_ProvidePageStorageSettingsFactory
    implements Factory<PageStorageSettings> {
  public final SdkStorageModule module;

  public SdkStorageModule_ProvidePageStorageSettingsFactory(SdkStorageModule module) {
    this.module = module;
  }

  @Override
  public PageStorageSettings get() {
    return providePageStorageSettings(module);
  }

  public static SdkStorageModule_ProvidePageStorageSettingsFactory create(SdkStorageModule module) {
    return new SdkStorageModule_ProvidePageStorageSettingsFactory(module);
  }

  public static PageStorageSettings providePageStorageSettings(SdkStorageModule instance) {
    // A null settings object from the module ends in a NullPointerException rather than being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.providePageStorageSettings());
  }
}
