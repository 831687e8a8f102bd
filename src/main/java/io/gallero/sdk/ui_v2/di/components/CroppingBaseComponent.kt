package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.CroppingBaseModule
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The stand-alone cropping screen's graph, with its host view model and page image loading. Injects the view model factory and the image fetcher factory the screen's composables use.
 */
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [CroppingBaseModule::class, ImageFetcherFactoryModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface CroppingBaseComponent {
    fun inject(injector: ViewModelInjector)

    fun inject(injector: GalleroImageFetcherFactoryInjector)
}
