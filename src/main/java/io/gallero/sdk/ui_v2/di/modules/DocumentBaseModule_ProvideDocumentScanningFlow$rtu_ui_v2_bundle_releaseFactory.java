/*
 * Supplies DocumentBaseModule's DocumentScanningFlow to the Dagger component through a Factory;
 * the host view model receives that flow as its configuration.
 */
package io.gallero.sdk.ui_v2.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow;

/**
 * Asks DocumentBaseModule for the value it was built with on every get(); written by hand in the form Dagger
 * generates.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory implements Factory<DocumentScanningFlow> {
  // Final module reference; no result is stored in the factory.
  private final DocumentBaseModule module;

  public DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory(DocumentBaseModule module) {
    this.module = module;
  }

  @Override
  public DocumentScanningFlow get() {
    return provideDocumentScanningFlow$rtu_ui_v2_bundle_release(module);
  }

  public static DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory create(DocumentBaseModule module) {
    return new DocumentBaseModule_ProvideDocumentScanningFlow$rtu_ui_v2_bundle_releaseFactory(module);
  }

  public static DocumentScanningFlow provideDocumentScanningFlow$rtu_ui_v2_bundle_release(DocumentBaseModule instance) {
    // The module returns its constructor argument, so every call yields the same flow object;
    // checkNotNullFromProvides throws a NullPointerException if it is null.
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentScanningFlow$rtu_ui_v2_bundle_release());
  }
}
