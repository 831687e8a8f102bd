package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.TextPatternModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The text pattern screen's graph. Injects the view model factory the screen's composables use.
 */
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [TextPatternModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface TextPatternCameraComponent {
    fun inject(injector: ViewModelInjector)
}
