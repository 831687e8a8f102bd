package io.gallero.sdk.ui_v2.di.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Module
import dagger.Provides
import javax.inject.Provider

/**
 * Turns a screen's map of view model providers into the factory its composables create view
 * models with.
 */
@Module
class ViewModelFactoryModule {

    @Provides
    fun bindViewModelFactory(providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>): ViewModelProvider.Factory =
        MapViewModelFactory(providers)

    /**
     * Creates a view model with the provider registered under its class (a screen's base view model
     * class maps to the view model the screen runs).
     */
    private class MapViewModelFactory(
        private val providers: Map<Class<out ViewModel>, Provider<ViewModel>>,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val provider = providers[modelClass]
                ?: throw IllegalArgumentException("No view model provider for ${modelClass.name}")
            return provider.get() as T
        }
    }
}
