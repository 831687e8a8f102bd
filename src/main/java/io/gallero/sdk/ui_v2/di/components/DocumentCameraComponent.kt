package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.di.PerComposable
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.DocumentModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The graph of one page of the document scanner flow (camera, acknowledgement, review, reorder or cropping). Injects the view model factory the screen's composables use.
 */
@PerComposable
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [DocumentModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface DocumentCameraComponent {
    fun inject(injector: ViewModelInjector)
}
