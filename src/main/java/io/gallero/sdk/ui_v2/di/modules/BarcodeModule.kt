/*
 * Wires the barcode screen's view models into Dagger. The module is built with the two
 * configurations and hands them back unchanged as bindings. Three @IntoMap providers each add one
 * ViewModel to a map keyed by its class through ViewModelKey. The scanner factory and Context come
 * from SDKUIComponent and the dispatchers provider from outside this module, so the module works
 * only in a component like BarcodeCameraComponent.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.barcode.IBarcodeScannerFactory
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.MultipleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.common.SingleScanningUseCaseViewModel
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The barcode screen's graph: its configurations, and a view model per use case (single, multiple, find and pick), each with its own scanner.
 */
@Module
class BarcodeModule(
    private val configuration: BarcodeScannerScreenConfiguration,
    private val nativeConfiguration: BarcodeNativeConfiguration,
) {

    /**
     * Binds the constructor's instance, so every provider below gets that same object; being
     * internal, its JVM name carries a module suffix, which the Java factory uses.
     */
    @Provides
    internal fun provideBarcodeScannerConfiguration(): BarcodeScannerScreenConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): BarcodeNativeConfiguration = nativeConfiguration

    /**
     * Each call builds a new scanner from configuration.scannerConfiguration and a new
     * SoundControllerImpl; flashAvailable is read from the package manager, so a device without a
     * camera flash gives false.
     */
    @Provides
    @IntoMap
    @ViewModelKey(SingleScanningUseCaseViewModel::class)
    fun provideSingleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context,
    ): ViewModel = SingleScanningUseCaseViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            scannerWrapper = barcodeScannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchers.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )

    /**
     * Same inputs as the single-scanning provider; only the view model class and its map key
     * differ, and it gets its own scanner.
     */
    @Provides
    @IntoMap
    @ViewModelKey(MultipleScanningUseCaseViewModel::class)
    fun provideMultipleScanningUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context,
    ): ViewModel = MultipleScanningUseCaseViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            scannerWrapper = barcodeScannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchers.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )

    /**
     * Each ViewModelKey is used once; Dagger rejects a map with two entries under one key.
     */
    @Provides
    @IntoMap
    @ViewModelKey(FindAndPickUseCaseViewModel::class)
    fun provideFindAndPickUseCaseViewModel(
        configuration: BarcodeScannerScreenConfiguration,
        nativeConfiguration: BarcodeNativeConfiguration,
        barcodeScannerFactory: IBarcodeScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context,
    ): ViewModel = FindAndPickUseCaseViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            scannerWrapper = barcodeScannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchers.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}
