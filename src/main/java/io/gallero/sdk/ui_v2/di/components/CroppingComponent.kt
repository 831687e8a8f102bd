package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.CroppingModule
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The graph of the cropping page inside the cropping screen. Injects the view model factory the screen's composables use.
 */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [CroppingModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface CroppingComponent {
    fun inject(injector: ViewModelInjector)
}
