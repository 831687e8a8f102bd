package io.gallero.sdk.ui_v2.di.components

import dagger.Component
import io.gallero.sdk.ui_v2.common.utils.GalleroImageFetcherFactoryInjector
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.modules.DispatchersModule
import io.gallero.sdk.ui_v2.di.modules.DocumentBaseModule
import io.gallero.sdk.ui_v2.di.modules.ImageFetcherFactoryModule
import io.gallero.sdk.ui_v2.di.modules.ViewModelFactoryModule

/**
 * The document scanner flow's graph, with its host view model and page image loading. Injects the view model factory and the image fetcher factory the screen's composables use.
 */
@Component(
    dependencies = [SDKUIComponent::class],
    modules = [DocumentBaseModule::class, ImageFetcherFactoryModule::class, ViewModelFactoryModule::class, DispatchersModule::class],
)
interface DocumentBaseComponent {
    fun inject(injector: ViewModelInjector)

    fun inject(injector: GalleroImageFetcherFactoryInjector)
}
