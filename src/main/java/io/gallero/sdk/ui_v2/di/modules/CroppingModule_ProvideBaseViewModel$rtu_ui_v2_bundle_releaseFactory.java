/*
 * Lets the Dagger component obtain a CroppingHostViewModel from CroppingModule's base-view-model
 * provider through a Factory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.screen.CroppingHostViewModel;

/**
 * Asks CroppingModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory implements Factory<CroppingHostViewModel> {
  // The module whose provider is called on every get(); the factory keeps no result of its own.
  private final CroppingModule module;

  public CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory(CroppingModule module) {
    this.module = module;
  }

  @Override
  public CroppingHostViewModel get() {
    // Routes through the static helper, so the null check also applies here.
    return provideBaseViewModel$rtu_ui_v2_bundle_release(module);
  }

  public static CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory create(CroppingModule module) {
    return new CroppingModule_ProvideBaseViewModel$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CroppingHostViewModel provideBaseViewModel$rtu_ui_v2_bundle_release(CroppingModule instance) {
    // If CroppingModule's provider returns null, checkNotNullFromProvides throws a
    // NullPointerException, so get() never hands out null.
    return Preconditions.checkNotNullFromProvides(instance.provideBaseViewModel$rtu_ui_v2_bundle_release());
  }
}
