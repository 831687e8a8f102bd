/*
 * Supplies an ICheckScannerFactory by resolving a SapManager from its provider and passing it to
 * GalleroSdkModule.provideCheckScannerFactory. Nothing is resolved at construction. Each get asks
 * the SapManager provider again and calls the module method again, with no caching in this class.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.gallero.sap.SapManager;
import io.gallero.sdk.check.ICheckScannerFactory;

public final class GalleroSdkModule_ProvideCheckScannerFactoryFactory
        implements Factory<ICheckScannerFactory> {
    public final GalleroSdkModule module;

    public final Provider<SapManager> sapManagerProvider;

    public GalleroSdkModule_ProvideCheckScannerFactoryFactory(
            GalleroSdkModule module, Provider<SapManager> sapManagerProvider) {
        this.module = module;
        this.sapManagerProvider = sapManagerProvider;
    }

    @Override
    public ICheckScannerFactory get() {
        // The SapManager is resolved eagerly, before the module method runs, so a failure in that
        // provider stops scanner-factory creation.
        return provideCheckScannerFactory(module, sapManagerProvider.get());
    }

    public static GalleroSdkModule_ProvideCheckScannerFactoryFactory create(
            GalleroSdkModule module, Provider<SapManager> sapManagerProvider) {
        return new GalleroSdkModule_ProvideCheckScannerFactoryFactory(module, sapManagerProvider);
    }

    public static ICheckScannerFactory provideCheckScannerFactory(
            GalleroSdkModule instance, SapManager sapManager) {
        // Turns a null module result into a NullPointerException, so callers need no null check.
        return Preconditions.checkNotNullFromProvides(instance.provideCheckScannerFactory(sapManager));
    }
}
