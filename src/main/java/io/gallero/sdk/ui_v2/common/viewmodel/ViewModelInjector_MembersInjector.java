/*
 * Fills ViewModelInjector's public factory field from a Dagger Provider. injectMembers takes one
 * factory from the provider and passes it to the static injectFactory, which assigns it.
 */
package io.gallero.sdk.ui_v2.common.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Injects {@link ViewModelInjector}'s factory; written by hand in the form Dagger generates.
 */
public final class ViewModelInjector_MembersInjector implements MembersInjector<ViewModelInjector> {
    private final Provider<ViewModelProvider.Factory> factoryProvider;

    public ViewModelInjector_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
        this.factoryProvider = factoryProvider;
    }

    public static MembersInjector<ViewModelInjector> create(Provider<ViewModelProvider.Factory> factoryProvider) {
        return new ViewModelInjector_MembersInjector(factoryProvider);
    }

    @Override
    public void injectMembers(ViewModelInjector instance) {
        // Each call takes a fresh value from the provider, so injecting the same instance twice
        // replaces the earlier factory.
        injectFactory(instance, factoryProvider.get());
    }

    public static void injectFactory(ViewModelInjector instance, ViewModelProvider.Factory factory) {
        // This writes the field directly, so the field must stay non-private and non-final.
        instance.factory = factory;
    }
}
