/*
 * Lets the Dagger component obtain an Android Bundle of arguments from DocumentModule's provider
 * through a Factory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.os.Bundle;

/**
 * Asks DocumentModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory implements Factory<Bundle> {
  // The factory keeps no Bundle of its own and reads through this module each time.
  private final DocumentModule module;

  public DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory(DocumentModule module) {
    this.module = module;
  }

  @Override
  public Bundle get() {
    return provideArgumentsBundle$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory create(DocumentModule module) {
    // Static creation path equal to the constructor.
    return new DocumentModule_ProvideArgumentsBundle$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static Bundle provideArgumentsBundle$rtu_ui_v2_bundle_release(DocumentModule instance) {
    // A null Bundle from the module makes checkNotNullFromProvides throw a NullPointerException,
    // so consumers receive a non-null Bundle or nothing.
    return Preconditions.checkNotNullFromProvides(instance.provideArgumentsBundle$rtu_ui_v2_bundle_release());
  }
}
