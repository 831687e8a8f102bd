/*
 * Supplies the VIN screen's graph from one configuration fixed at construction. The plain provider
 * returns it unchanged. The view model provider takes it back as a parameter, with a scanner
 * factory, dispatchers and a context. The result is stored in a map under BaseVinViewModel's
 * class, so a lookup by the base class gives a VinViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.screen.BaseVinViewModel
import io.gallero.sdk.ui_v2.vin.screen.VinViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl
import io.gallero.sdk.vin.IVinScannerFactory

/**
 * The VIN screen's graph: its configuration and its view model with a VIN scanner.
 */
@Module
class VinModule(
    private val configuration: VinScannerScreenConfiguration,
) {

    @Provides
    internal fun provideConfiguration(): VinScannerScreenConfiguration = configuration

    /**
     * Each call creates a new VIN scanner from the configuration's scanner settings and a new
     * sound controller, and checks for a camera flash at that moment.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseVinViewModel::class)
    fun provideViewModel(
        configuration: VinScannerScreenConfiguration,
        scannerFactory: IVinScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = VinViewModel(
            configuration = configuration,
            scannerWrapper = scannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchersProvider.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}
