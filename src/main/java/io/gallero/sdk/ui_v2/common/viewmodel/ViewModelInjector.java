package io.gallero.sdk.ui_v2.common.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

/**
 * Receives a screen's view model factory from the screen's Dagger component
 * ({@code component.inject(injector)}); the screen then creates its view models with it.
 */
public final class ViewModelInjector {
    @Inject
    public ViewModelProvider.Factory factory;

    /**
     * @return the injected factory; null until a component has injected this injector.
     */
    public ViewModelProvider.Factory getFactory() {
        return factory;
    }
}
