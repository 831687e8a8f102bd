/*
 * Feeds the MRZ screen's dependency graph from two configuration objects fixed at construction.
 * The two plain providers hand those objects back unchanged. The view model provider takes them as
 * parameters, together with a scanner factory, dispatchers and a context. Its result goes into a
 * map under BaseMrzViewModel's class, so code asking for the base class gets an MrzViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.mrz.IMrzScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.screen.BaseMrzViewModel
import io.gallero.sdk.ui_v2.mrz.screen.MrzViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The MRZ screen's graph: its configurations and its view model with an MRZ scanner.
 */
@Module
class MrzModule(
    private val configuration: MrzScannerScreenConfiguration,
    private val nativeConfiguration: MrzNativeConfiguration,
) {

    @Provides
    internal fun provideMrzScannerConfiguration(): MrzScannerScreenConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): MrzNativeConfiguration = nativeConfiguration

    /**
     * Each call builds a new scanner from the screen configuration's scanner settings and a new
     * sound controller. Flash support is read from the package manager when the view model is
     * made.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseMrzViewModel::class)
    fun provideMrzViewModel(
        configuration: MrzScannerScreenConfiguration,
        nativeConfiguration: MrzNativeConfiguration,
        scannerFactory: IMrzScannerFactory,
        dispatchersProvider: IDispatchersProvider,
        context: Context,
    ): ViewModel = MrzViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            mrzScannerWrapper = scannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchersProvider.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}
