/*
 * Builds the credit card scanner screen's objects from a screen configuration and a native
 * configuration fixed at module construction. The two plain providers return those objects as they
 * are. Dagger passes them into provideCreditCardViewModel with a card scanner factory, a
 * dispatchers provider and a Context bound elsewhere. The result is stored in a multibound
 * view-model map under BaseCreditCardViewModel, so asking for that base class gives a
 * CreditCardViewModel.
 */
package io.gallero.sdk.ui_v2.di.modules

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import io.gallero.sdk.creditcard.ICreditCardScannerFactory
import io.gallero.sdk.ui_v2.common.coroutines.IDispatchersProvider
import io.gallero.sdk.ui_v2.common.di.ViewModelKey
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardViewModel
import io.gallero.sdk.util.snap.SoundControllerImpl

/**
 * The credit card screen's graph: its configurations and its view model with a card scanner.
 */
@Module
class CreditCardModule(
    private val configuration: CreditCardScannerScreenConfiguration,
    private val nativeConfiguration: CreditCardNativeConfiguration,
) {

    @Provides
    internal fun provideCreditCardScannerConfiguration(): CreditCardScannerScreenConfiguration = configuration

    @Provides
    internal fun provideNativeConfiguration(): CreditCardNativeConfiguration = nativeConfiguration

    /**
     * Each call makes a new card scanner from configuration.scannerConfiguration and a new
     * SoundControllerImpl, and it hands the background dispatcher over as dispatcher.
     * flashAvailable comes from the package manager's FEATURE_CAMERA_FLASH check at creation time.
     */
    @Provides
    @IntoMap
    @ViewModelKey(BaseCreditCardViewModel::class)
    fun provideCreditCardViewModel(
        configuration: CreditCardScannerScreenConfiguration,
        nativeConfiguration: CreditCardNativeConfiguration,
        creditCardScannerFactory: ICreditCardScannerFactory,
        dispatchers: IDispatchersProvider,
        context: Context,
    ): ViewModel = CreditCardViewModel(
            configuration = configuration,
            nativeConfiguration = nativeConfiguration,
            cardScannerWrapper = creditCardScannerFactory.create(configuration.scannerConfiguration),
            dispatcher = dispatchers.background,
            flashAvailable = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            beeper = SoundControllerImpl(context),
        )
}
