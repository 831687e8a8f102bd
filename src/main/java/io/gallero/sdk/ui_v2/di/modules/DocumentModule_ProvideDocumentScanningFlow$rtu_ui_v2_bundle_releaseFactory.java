/*
 * Lets the Dagger component obtain a DocumentScanningFlow from DocumentModule's provider through a
 * Factory.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;

/**
 * Asks DocumentModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentScanningFlow> {
  // Set once at construction; the factory reads the flow through this module every time and stores
  // nothing.
  private final DocumentModule module;

  public DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory(DocumentModule module) {
    this.module = module;
  }

  @Override
  public DocumentScanningFlow get() {
    return provideDocumentScanningFlow$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory create(DocumentModule module) {
    // Static equivalent of the constructor.
    return new DocumentModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentScanningFlow provideDocumentScanningFlow$rtu_ui_v2_bundle_release(DocumentModule instance) {
    // The module's result passes through unchanged, except that null makes
    // checkNotNullFromProvides throw a NullPointerException rather than reach the component's
    // consumers.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningFlow$rtu_ui_v2_bundle_release());
  }
}
