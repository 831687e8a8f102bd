/*
 * Wraps CreditCardModule's native-configuration provider in a Dagger Factory, producing the
 * CreditCardNativeConfiguration that is passed to the credit card view model.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration;

/**
 * Asks CreditCardModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory implements Factory<CreditCardNativeConfiguration> {
  private final CreditCardModule module;

  public CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(CreditCardModule module) {
    // No work happens at construction; the module is only consulted when get() runs.
    this.module = module;
  }

  @Override
  public CreditCardNativeConfiguration get() {
    return provideNativeConfiguration$rtu_ui_v2_bundle_release(module);
  }

  // Static shortcut equal to calling the constructor with the same module.
  public static CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory create(CreditCardModule module) {
    return new CreditCardModule_ProvideNativeConfiguration$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static CreditCardNativeConfiguration provideNativeConfiguration$rtu_ui_v2_bundle_release(CreditCardModule instance) {
    // Returns the module's constructor argument unchanged; a null result makes
    // checkNotNullFromProvides throw rather than return.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeConfiguration$rtu_ui_v2_bundle_release());
  }
}
