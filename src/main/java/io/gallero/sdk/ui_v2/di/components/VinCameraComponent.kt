package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule
import io.gallero.sdk.ui_v2.di.modules.VinModule

/**
 * The VIN screen's graph. Injects the view model factory the screen's composables use.
 */
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [VinModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface VinCameraComponent {
    fun inject(injector: ViewModelInjector)
}
