package io.gallero.sdk.ui_v2.di.modules

import dagger.Module
import dagger.Provides
import io.gallero.sdk.ui_v2.common.coroutines.DefaultDispatchersProvider
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider

/**
 * Gives every screen's view models the dispatchers they run on.
 */
@Module
class DispatchersModule {
    /** The standard dispatchers; the name is the one every screen component calls it by. */
    @Provides
    fun provideBarcodeCameraViewModel(): IDispatchersProvider = DefaultDispatchersProvider()
}
