package io.gallero.sdk.ui_v2.creditcard

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.configuration.LocalCreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.screen.BaseCreditCardViewModel
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardScannerViewInternal
import io.gallero.sdk.ui_v2.di.components.DaggerCreditCardCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.CreditCardModule
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Composable UI component for creditcard scanning.
 *
 * It processes video frames from the camera in real-time, detecting creditcards, and returns the scanned
 * creditcard.
 * The configuration property lets you configure creditcard detection parameters, UI, behavior, etc.
 *
 * Size of the CreditCardScannerView will be determined by parent composable, where it's located.
 *
 * @param [modifier] Modifier an ordered, immutable collection of modifier elements that decorate or add behavior to Compose UI elements. For example, backgrounds, padding and click event listeners decorate or add behavior to rows, text or buttons.
 * @param [configuration] CreditCardScannerScreenConfiguration: configuration model to customize look & feel of this view.
 * @param [isActive] Boolean: controls whether scanner is active or paused. Changing this property allows to pause or resume scanning.
 * @param [onCreditCardScanned] CreditCardScannerUiResult: the result of creditcard scanning
 * @param [onCreditCardScannerClosed] Result.Failure: indicates that creditcard scanner has been closed due to the error.
 */
@Composable
public fun CreditCardScannerView(
    modifier: Modifier = Modifier,
    configuration: CreditCardScannerScreenConfiguration,
    isActive: Boolean = true,
    onCreditCardScanned: (CreditCardScannerUiResult) -> Unit = {},
    onCreditCardScannerClosed: (Result.Failure) -> Unit = {}
) {
    val mContext: Context = LocalContext.current
    val sdkComponent = remember {
        DaggerSDKUIComponent
            .builder()
            .sdkComponent(SdkComponentProvider(mContext.applicationContext).sdkComponent)
            .build()
    }
    val injector = remember { ViewModelInjector() }
    val creditCardNativeConfiguration = LocalCreditCardNativeConfiguration.current
    // Builds the camera component only to inject the injector; the component itself is not kept.
    // Because remember has no keys, the configuration and native configuration are read only on
    // first composition, and later changes are not applied.
    remember {
        DaggerCreditCardCameraComponent
            .builder()
            .sDKUIComponent(sdkComponent)
            .creditCardModule(CreditCardModule(configuration, creditCardNativeConfiguration))
            .build()
            .also { dagger ->
                dagger.inject(injector)
            }
    }
    // Must run after the injection above, since the view model factory is read from the injector.
    val model = injectViewModel(injector = injector)


    // Runs once per composition; collection stops when the view leaves composition. The callback
    // captured here comes from the first composition, so a callback passed on later recompositions
    // is not called.
    LaunchedEffect(Unit) {
        model.submitAction.onEach {
            onCreditCardScanned(CreditCardScannerUiResult(it.scanningStatus, it.creditCard))
        }.launchIn(this)
    }

    // Also keyed on Unit, so it shares the first-composition callback rule above.
    LaunchedEffect(Unit) {
        model.closeAction.onEach {
            onCreditCardScannerClosed(it)
        }.launchIn(this)
    }

    CreditCardScannerViewInternal(
        modifier,
        isActive,
        onCreditCardScannerClosed,
        model
    )
}

@Composable
private fun injectViewModel(
    injector: ViewModelInjector
): BaseCreditCardViewModel {
    val viewModelFactory = injector.factory
    // Throws IllegalStateException when no owner is provided.
    val owner: ViewModelStoreOwner =
        checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
    val extras = when (owner) {
        is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
        else -> CreationExtras.Empty
    }
    // With a null key the instance is keyed by class name, so scanner views under the same owner
    // share one view model. The factory is used only on first creation.
    return viewModel<BaseCreditCardViewModel>(owner, null, viewModelFactory, extras)
}
