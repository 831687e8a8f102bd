/*
 * Works out bottom spacing for the barcode scanner screen and draws the dialogs, the top hint and
 * the AR overlays for the single, multiple and find-and-pick use cases. The layout helpers add the
 * system bottom inset from getSaveAreaPadding to fixed constants. Which constants they use depends
 * on the use case, the sheet mode and whether the screen is wider than tall. The dialog
 * composables collect view-model flows with collectAsState, so visibility, step and colours update
 * when the view model emits. The AR views pass a shared flow of scanner results and frames to
 * GalleroBarcodesArOverlay, with callbacks into the view model for highlighting, clicks, item data
 * and polygon styling.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min

import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler.Frame
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogEditCount
import io.gallero.sdk.ui_v2.barcode.common.FindAndPickUseCaseViewModel.FindAndPickDialogPartial
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BottomSheetToggleButtonLayoutHeight
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeView
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.ArTrackingBarcodeViewPlaceholder
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayCounterBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.FindAndPickArOverlayStateBadge
import io.gallero.sdk.ui_v2.barcode.components.ar_tracking.GalleroBarcodesArOverlay
import io.gallero.sdk.ui_v2.barcode.configuration.ArOverlayFindAndPickConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.ArOverlayGeneralConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetMode
import io.gallero.sdk.ui_v2.barcode.configuration.CollapsedVisibleHeight
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.components.GalleroAlert
import io.gallero.sdk.ui_v2.common.components.GalleroCameraHint
import io.gallero.sdk.ui_v2.common.components.GalleroModalDialog
import io.gallero.sdk.ui_v2.common.components.fabAdditionalSpacing
import io.gallero.sdk.ui_v2.common.components.fabSpacing
import io.gallero.sdk.ui_v2.common.components.getSaveAreaPadding

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Scales bottomGuidanceMaxSize by the height-to-width ratio, then clamps the result between the
 * guidance min and max sizes. A portrait ratio of 2 gives twice the max size, so min cuts it back
 * to the max. A landscape ratio of 0.5 gives half the max size, which is raised to the min size if
 * it falls below it.
 */
@Composable
internal fun BoxWithConstraintsScope.calculateBottomHintMinSize(): Dp =
    max(
        Constants.Ui.bottomGuidanceMinSize,
        min(
            Constants.Ui.bottomGuidanceMaxSize,
            Constants.Ui.bottomGuidanceMaxSize * (maxHeight / maxWidth)
        )
    )

/**
 * maxWidth and maxHeight only matter for single scanning, where they choose the orientation
 * branch. The when is an expression with no else, so any new BarcodeUseCase subtype must get a
 * branch here before this compiles.
 */
@Composable
fun getActionBarBottomPadding(maxWidth: Dp, maxHeight: Dp, useCase: BarcodeUseCase): Dp {
    // The system bottom inset is added in every branch, so the action bar sits above the
    // navigation area.
    val bottomPadding = getSaveAreaPadding().calculateBottomPadding()
    return when (useCase) {
        is MultipleScanningMode -> bottomPadding + fabSpacing
        is SingleScanningMode -> bottomPadding + if (maxWidth > maxHeight) {
            Constants.Ui.actionBarSheetPadding
        } else {
            fabAdditionalSpacing
        }

        is FindAndPickScanningMode -> bottomPadding + fabSpacing
    }
}

/**
 * Returns the space to keep clear below the finder. With use-case content hidden it is a fixed sum
 * of the action bar, FAB spacing, the hint area and 16dp, and the system inset is ignored.
 * Otherwise the space depends on the use case and its sheet mode.
 */
@Composable
fun calculateFinderBottomSafeArea(
    maxWidth: Dp,
    maxHeight: Dp,
    useCase: BarcodeUseCase,
    showUseCaseContent: Boolean
): Dp {
    val bottomPadding = getSaveAreaPadding().calculateBottomPadding()
    val actionBarSize =
        Constants.Ui.actionBarHeight + fabSpacing
    // Only the single-scanning branch reads the orientation.
    val horizontalMode = maxWidth > maxHeight
    // This early branch ignores useCase entirely, including its sheet mode.
    return if (!showUseCaseContent) {
        (actionBarSize + Constants.Ui.hintContentSize) + 16.dp
    } else when (useCase) {
        is MultipleScanningMode -> {
            when (useCase.sheet.mode) {
                // Button mode also reserves the height of the sheet toggle button on top of the
                // action bar and FAB spacing.
                SheetMode.BUTTON -> bottomPadding + (BottomSheetToggleButtonLayoutHeight + Constants.Ui.actionBarHeight + fabSpacing)
                SheetMode.COLLAPSED_SHEET -> bottomPadding + actionBarSize
            }
        }

        is FindAndPickScanningMode -> {
            when (useCase.sheet.mode) {
                SheetMode.BUTTON -> bottomPadding + (BottomSheetToggleButtonLayoutHeight + Constants.Ui.actionBarHeight + fabSpacing)
                SheetMode.COLLAPSED_SHEET -> bottomPadding + actionBarSize
            }
        }

        is SingleScanningMode -> {
            // In portrait the sheet peek is 10% of the height, capped at 100dp: 800dp gives 80dp
            // and 1200dp gives 100dp. In landscape it is 0.
            val sheetHeight = if (horizontalMode) 0.dp else min(100.dp, maxHeight * 0.1f)
            // Landscape reserves only the action bar height and leaves out fabSpacing. Portrait
            // uses the full actionBarSize.
            bottomPadding + if (horizontalMode) {
                Constants.Ui.actionBarHeight + sheetHeight
            } else {
                actionBarSize + sheetHeight
            }
        }

        else -> bottomPadding + actionBarSize
    }
}

/**
 * Returns the visible height of the collapsed result sheet. It is 0 for single scanning and for
 * button mode, because no sheet is peeking then. maxWidth is not used.
 */
@Composable
fun calculateSheetPickHeight(
    maxWidth: Dp,
    maxHeight: Dp,
    configuration: BarcodeScannerScreenConfiguration
): Dp {
    val bottomPadding = getSaveAreaPadding().calculateBottomPadding()
    return when (val useCase = configuration.useCase) {
        is SingleScanningMode -> 0.dp
        is MultipleScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> 0.dp
            // Small shows 10% of the height capped at 100dp, large shows 30% capped at 300dp. On a
            // 900dp-tall screen that is 90dp or 270dp, plus the inset.
            SheetMode.COLLAPSED_SHEET -> bottomPadding + when (useCase.sheet.collapsedVisibleHeight) {
                CollapsedVisibleHeight.SMALL -> min(100.dp, maxHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, maxHeight * 0.3f)
            }
        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> 0.dp
            // Same sizing as the multiple-scanning branch. Change both together if the sheet
            // heights must stay matched.
            SheetMode.COLLAPSED_SHEET -> bottomPadding + when (useCase.sheet.collapsedVisibleHeight) {
                CollapsedVisibleHeight.SMALL -> min(100.dp, maxHeight * 0.1f)
                CollapsedVisibleHeight.LARGE -> min(300.dp, maxHeight * 0.3f)
            }
        }
    }
}

/**
 * Returns how far the FAB area is lifted from the screen bottom. Unlike the other helpers, button
 * mode here adds only the toggle button height and no system inset.
 */
@Composable
fun calculateFabScreenBottomPadding(maxWidth: Dp, maxHeight: Dp, useCase: BarcodeUseCase): Dp {
    val bottomPadding = getSaveAreaPadding().calculateBottomPadding()
    // Uses >= here, so a square screen counts as landscape and gets 0dp, while
    // calculateFinderBottomSafeArea treats it as portrait. In portrait the sheet peek minus the
    // action bar height is floored at 0: with an 800dp height the peek is 80dp, and if
    // actionBarHeight exceeds that the result is 0dp.
    return when (useCase) {
        is SingleScanningMode -> if (maxWidth >= maxHeight) 0.dp else max(
            0.dp,
            min(100.dp, maxHeight * 0.1f) - Constants.Ui.actionBarHeight
        )

        is MultipleScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> BottomSheetToggleButtonLayoutHeight
            SheetMode.COLLAPSED_SHEET -> bottomPadding + Constants.Ui.actionBarSheetPadding
        }

        is FindAndPickScanningMode -> when (useCase.sheet.mode) {
            SheetMode.BUTTON -> BottomSheetToggleButtonLayoutHeight
            SheetMode.COLLAPSED_SHEET -> bottomPadding + Constants.Ui.actionBarSheetPadding
        }
    }
}

/**
 * Casts the use case to SingleScanningMode, so calling this with any other use case throws
 * ClassCastException.
 */
@Composable
internal fun SingleUseCaseDialogs(
    viewModel: SingleScanningUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration
) {
    // The current step drives both the dialog colours and the animated content below.
    val step = viewModel.uiSteps.collectAsState()
    val info = configuration.useCase as SingleScanningMode

    // LoadingData and MappingFailure take colours from barcodeInfoMapping. PresentingResult and
    // every other step share the use case's own colours.
    val modalOverlayColor = when (step.value) {
        is SingleScanningStep.LoadingData, is SingleScanningStep.MappingFailure -> info.barcodeInfoMapping.modalOverlayColor
        is SingleScanningStep.PresentingResult -> info.modalOverlayColor
        else -> info.modalOverlayColor
    }

    val sheetColor = when (step.value) {
        is SingleScanningStep.LoadingData, is SingleScanningStep.MappingFailure -> info.barcodeInfoMapping.sheetColor
        is SingleScanningStep.PresentingResult -> info.sheetColor
        else -> info.sheetColor
    }

    // onDismissClick is empty, so dismiss requests do nothing here. The dialog only closes when
    // showConfirmationDialog emits false.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        visible = viewModel.showConfirmationDialog.collectAsState().value,
        sheetColor = sheetColor.colorOrPalette(),
        overlayColor = modalOverlayColor.colorOrPalette(),
        onDismissClick = { },
        content = {
            AnimatedContent(step.value) {
                // Passes the AnimatedContent target `it` rather than step.value, so content that
                // is animating out keeps rendering its own earlier step.
                SingleUseCaseDialogStep(
                    useCase = info,
                    configuration = configuration,
                    viewModel = viewModel,
                    step = it
                )
            }
        }
    )
}

/**
 * Shows two independent modal dialogs, one for editing a count and one for errors. Their
 * visibility comes from separate view-model flows.
 */
@Composable
internal fun MultipleUseCaseDialogs(
    viewModel: MultipleScanningUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration
) {

    // Casts the use case to MultipleScanningMode, so calling this with another use case throws
    // ClassCastException.
    val info = configuration.useCase as MultipleScanningMode
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        alignment = Alignment.Center,
        visible = viewModel.showCountEditDialog.collectAsState().value,
        sheetColor = info.manualCountEditDialog.sheetColor.colorOrPalette(),
        overlayColor = info.manualCountEditDialog.modalOverlayColor.colorOrPalette(),
        onDismissClick = viewModel::onCancelBarcodeCounter,
        content = {
            AnimatedContent(viewModel.countEditDialog.collectAsState().value) {
                // Each emitted count-edit state animates in as its own step content.
                MultipleCountEditDialogStep(
                    configuration = configuration,
                    viewModel = viewModel,
                    step = it
                )
            }
        }
    )
    // The error dialog passes no sheet or overlay colour and no alignment, so it uses
    // GalleroModalDialog's defaults. A dismiss request goes to onCancelBarcodeCounter, the same
    // handler as the count dialog, while discard and retry have their own view-model handlers.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        visible = viewModel.showErrorDialog.collectAsState().value,
        onDismissClick = viewModel::onCancelBarcodeCounter,
        content = {
            BarcodeInfoDialogError(
                config = info.barcodeInfoMapping,
                discardClick = viewModel::onCancelErrorDialogClick,
                retryClick = viewModel::onRetryErrorDialogClicked,
            )
        }
    )
}

/**
 * Shows one modal dialog whose contents and colours follow the current dialog value. Any value
 * that is not confirmation, edit-count or partial, null included, falls back to the manual count
 * edit colours.
 */
@Composable
internal fun FindAndPickUseCaseDialogs(
    viewModel: FindAndPickUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration
) {
    // Casts the use case to FindAndPickScanningMode, so calling this with another use case throws
    // ClassCastException.
    val info = configuration.useCase as FindAndPickScanningMode
    // This state is read three times: once for the sheet colour, once for the overlay colour and
    // once for the animated content. The colours therefore switch in the same recomposition as the
    // content.
    val dialog = viewModel.dialog.collectAsState()
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        alignment = Alignment.Center,
        visible = viewModel.showDialog.collectAsState().value,
        sheetColor = when (dialog.value) {
            is FindAndPickDialogConfirmation -> info.confirmationAlertDialog.sheetColor
            is FindAndPickDialogEditCount -> info.manualCountEditDialog.sheetColor
            is FindAndPickDialogPartial -> info.partialScannedAlertDialog.sheetColor
            else -> info.manualCountEditDialog.sheetColor
        }.colorOrPalette(),
        overlayColor = when (dialog.value) {
            is FindAndPickDialogConfirmation -> info.confirmationAlertDialog.modalOverlayColor
            is FindAndPickDialogEditCount -> info.manualCountEditDialog.modalOverlayColor
            is FindAndPickDialogPartial -> info.partialScannedAlertDialog.modalOverlayColor
            else -> info.manualCountEditDialog.modalOverlayColor
        }.colorOrPalette(),
        onDismissClick = viewModel::onCancelBarcodeCounter,
        content = {
            AnimatedContent(dialog.value) {
                // Uses the AnimatedContent target, so a dialog that is animating out keeps its own
                // type's content.
                FindAndPickDialogStep(
                    configuration = configuration,
                    viewModel = viewModel,
                    useCase = info,
                    dialog = it
                )
            }
        }
    )
}

/**
 * A full-width box with 16dp top and 24dp side padding pins the hint to the top centre. The hint's
 * visibility, background and text come from userGuidance and are passed through unchanged.
 */
@Composable
internal fun Hint(
    modifier: Modifier,
    configuration: BarcodeScannerScreenConfiguration
) {
    Box(
        modifier = modifier
            .padding(top = 16.dp)
            .padding(horizontal = 24.dp)
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.TopCenter
    ) {
        GalleroCameraHint(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .wrapContentSize(),
            visible = configuration.userGuidance.visible,
            background = configuration.userGuidance.background,
            text = configuration.userGuidance.title
        )
    }
}

/**
 * Draws the AR overlay for single and multiple scanning, with selected and deselected polygon
 * styles and optional per-barcode info views and counter badges.
 */
@Composable
internal fun DefaultArView(
    barcodesFlow: MutableSharedFlow<Pair<BarcodeScannerResult, Frame>?>,
    viewModel: BaseBarcodeViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density
) {
    // remember has no keys, so the use case read at first composition stays fixed even if a later
    // configuration carries a different one.
    val buc = remember { configuration.useCase }
    // This local shadows the configuration parameter for the rest of the function. Find-and-pick
    // throws here, because FindAndPickArView handles that use case.
    val configuration: ArOverlayGeneralConfiguration = remember {
        when (buc) {
            is MultipleScanningMode -> buc.arOverlay
            is SingleScanningMode -> buc.arOverlay
            is FindAndPickScanningMode -> throw IllegalStateException("FindAndPickScanningMode is not supported for this AR view")
        }
    }

    // Colours are resolved on each composition and captured by the getPolygonStyle lambda below.
    val strokeColorDeselect = configuration.polygon.deselected.strokeColor.colorOrPalette()
    val strokeColorSelect = configuration.polygon.selected.strokeColor.colorOrPalette()

    val fillColorDeselect = configuration.polygon.deselected.fillColor.colorOrPalette()
    val fillColorSelect = configuration.polygon.selected.fillColor.colorOrPalette()

    val barcodeItemInfoPosition = configuration.barcodeItemInfoPosition
    // Highlighting, clicks and per-barcode data are delegated to the view model. The view lambda
    // runs once for each tracked barcode with its polygon path.
    GalleroBarcodesArOverlay(
        barcodesFlow = barcodesFlow,
        shouldHighlight = { viewModel.shouldHighlight(it) },
        onClick = remember(viewModel) { { viewModel.onArBarcodeItemClick(it) } },
        getData = { viewModel.getFormattedData(it) },
        view = { path, barcodeItem, formattedData, selected ->
            val badge = configuration.counterBadge
            val badgeVisible = formattedData.count > 0
                    && buc is MultipleScanningMode
                    && buc.mode == MultipleBarcodesScanningMode.COUNTING
                    && badge.visible
            if (badgeVisible) {
                // The counter badge appears only in counting mode of multiple scanning, only for a
                // count above zero and only if the badge is enabled.
                ArOverlayCounterBadge(
                    counterBadge = badge,
                    path = path,
                    overlayPosition = barcodeItemInfoPosition,
                    onBarcodeItemClicked = { viewModel.onArBarcodeItemClick(it) },
                    barcodeItem = barcodeItem,
                    data = formattedData,
                    badge = badge
                )
            }
            if (barcodeItemInfoPosition != BarcodeItemInfoPosition.DISABLED) {
                // The custom layout places the info view at an offset computed from the polygon
                // bounds, while reporting the view's own measured size.
                Box(
                    modifier = Modifier
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints)
                            // The bounds are in pixels, so the 10dp and 8dp gaps below are
                            // converted with toPx.
                            val bounds = path.getBounds()
                            val w = placeable.width
                            val h = placeable.height

                            // Center the info view horizontally on the polygon, vertically per the configured position
                            val x = (bounds.center.x - w / 2).toInt()
                            // BELOW starts 10dp under the polygon's bottom edge, because center.y
                            // plus half the height is the bottom. ABOVE ends 10dp over the top
                            // edge, because it also subtracts the view height h. DISABLED is
                            // excluded by the surrounding check and is listed only to keep the
                            // when exhaustive.
                            val y = when (barcodeItemInfoPosition) {
                                BarcodeItemInfoPosition.DISABLED,
                                BarcodeItemInfoPosition.BELOW -> bounds.center.y + bounds.height / 2 + 10.dp.toPx()

                                BarcodeItemInfoPosition.ABOVE -> bounds.center.y - bounds.height / 2 - h - 10.dp.toPx()
                                // With the badge shown, the view starts 8dp below the polygon
                                // centre. Otherwise it is centred vertically: a centre y of 500px
                                // and h of 60px give y 470px.
                                BarcodeItemInfoPosition.STACKED -> if (badgeVisible) {
                                    bounds.center.y + 8.dp.toPx()
                                } else {
                                    (bounds.center.y - h / 2)
                                }
                            }.toInt()

                            // Reporting w and h keeps the layout size equal to the content size,
                            // while placeRelative applies the polygon-based offset.
                            layout(w, h) {
                                placeable.placeRelative(x, y)
                            }
                        }
                        .clickable { viewModel.onArBarcodeItemClick(barcodeItem) },
                    contentAlignment = Alignment.TopStart
                ) {
                    // Loading and error states both show the placeholder, so an error never shows
                    // partial data.
                    if (formattedData.isLoading || formattedData.isError) {
                        ArTrackingBarcodeViewPlaceholder(
                            config = configuration.barcodeItemConfiguration,
                            selected = selected
                        )
                    } else {
                        ArTrackingBarcodeView(
                            barcodeFormattedData = formattedData,
                            config = configuration.barcodeItemConfiguration,
                            selected = selected
                        )
                    }
                }
            }
        },
        getPolygonStyle = { defaultStyle, _ ->
            with(density) {
                // Arguments are positional, in this order: visible, two fixed true flags, selected
                // corner radius and stroke width, deselected corner radius and stroke width,
                // stroke colour deselected then selected, fill colour deselected then selected,
                // and a final false. Swapping two same-typed arguments would still compile but
                // would mix up the styles.
                defaultStyle.copy(
                    configuration.polygon.visible,
                    true,
                    true,
                    configuration.polygon.selected.cornerRadius.dp.toPx(),
                    configuration.polygon.selected.strokeWidth.dp.toPx(),
                    configuration.polygon.deselected.cornerRadius.dp.toPx(),
                    configuration.polygon.deselected.strokeWidth.dp.toPx(),
                    strokeColorDeselect,
                    strokeColorSelect,
                    fillColorDeselect,
                    fillColorSelect,
                    false
                )
            }
        },
    )
}

/**
 * Draws the AR overlay for find-and-pick, choosing each barcode's badge and polygon style from its
 * scanned count against its expected count.
 */
@Composable
internal fun FindAndPickArView(
    barcodesFlow: MutableSharedFlow<Pair<BarcodeScannerResult, Frame>?>,
    viewModel: FindAndPickUseCaseViewModel,
    configuration: BarcodeScannerScreenConfiguration,
    density: Density
) {

    // Any use case other than FindAndPickScanningMode throws. As in DefaultArView, remember has no
    // keys, so the use case is fixed after first composition.
    val buc = remember {
        configuration.useCase as? FindAndPickScanningMode
            ?: throw IllegalStateException("FindAndPickScanningMode is not supported for this AR view")
    }
    val arOverlay: ArOverlayFindAndPickConfiguration =
        remember { buc.arOverlay }
    val polygonStrokeColorRejected = arOverlay.polygon.rejected.strokeColor.colorOrPalette()
    val polygonStrokeColorPartiallyScanned =
        arOverlay.polygon.partiallyScanned.strokeColor.colorOrPalette()
    val polygonStrokeColorCompleted = arOverlay.polygon.completed.strokeColor.colorOrPalette()
    val polygonFillColorRejected = arOverlay.polygon.rejected.fillColor.colorOrPalette()
    val polygonFillColorPartiallyScanned =
        arOverlay.polygon.partiallyScanned.fillColor.colorOrPalette()
    val polygonFillColorCompleted = arOverlay.polygon.completed.fillColor.colorOrPalette()
    // Corner radii and stroke widths are converted to pixels once per composition with the given
    // density, so the style lambda only picks among ready values.
    val polygonCornerRadiusRejected =
        with(density) { arOverlay.polygon.rejected.cornerRadius.dp.toPx() }
    val polygonCornerRadiusPartiallyScanned =
        with(density) { arOverlay.polygon.partiallyScanned.cornerRadius.dp.toPx() }
    val polygonCornerRadiusCompleted =
        with(density) { arOverlay.polygon.completed.cornerRadius.dp.toPx() }
    val polygonStrokeWidthRejected =
        with(density) { arOverlay.polygon.rejected.strokeWidth.dp.toPx() }
    val polygonStrokeWidthPartiallyScanned =
        with(density) { arOverlay.polygon.partiallyScanned.strokeWidth.dp.toPx() }
    val polygonStrokeWidthCompleted =
        with(density) { arOverlay.polygon.completed.strokeWidth.dp.toPx() }

    GalleroBarcodesArOverlay(
        barcodesFlow = barcodesFlow,
        shouldHighlight = { viewModel.shouldHighlight(it) },
        onClick = remember(viewModel) { { viewModel.onArBarcodeItemClick(it) } },
        getData = { viewModel.getFormattedData(it) },
        view = { path, barcodeItem, formattedData, _ ->
            val badge = arOverlay.badge
            val onClick = remember(viewModel, barcodeItem) {
                {
                    // Remembering the handler per view model and barcode keeps the same lambda
                    // instance across recompositions of that item.
                    viewModel.onArBarcodeItemClick(barcodeItem)
                }
            }

            if (formattedData.isLoading) {
                // The checks run in order, and loading comes first. A barcode still loading with a
                // count of 0 therefore gets the partially-scanned touch badge, not the rejected
                // one.
                FindAndPickArOverlayStateBadge(
                    badge = badge.partiallyScanned,
                    path = path,
                    icon = painterResource(id = R.drawable.ic_touch_app),
                    onClick = onClick
                )
            } else if (formattedData.count == 0) {
                // A count of 0 once loading has finished shows the rejected badge with a close
                // icon.
                FindAndPickArOverlayStateBadge(
                    badge = badge.rejected,
                    path = path,
                    icon = painterResource(id = R.drawable.baseline_close_24),
                    onClick = onClick
                )
            } else if (formattedData.count >= formattedData.expectedCount) {
                // Any count at or above the expected count is complete: with 5 expected, counts of
                // 5 and 7 both show the check badge.
                FindAndPickArOverlayStateBadge(
                    badge = badge.completed,
                    path = path,
                    icon = painterResource(id = R.drawable.baseline_check_24),
                    onClick = onClick
                )
            } else {
                // The remaining case is a count between 1 and expectedCount minus 1, which shows
                // the counter badge with both numbers.
                FindAndPickArOverlayCounterBadge(
                    badge = badge.partiallyScanned,
                    path = path,
                    count = formattedData.count,
                    expectedCount = formattedData.expectedCount,
                    onClick = onClick
                )
            }
        },
        getPolygonStyle = { defaultStyle, item ->
            val formattedData = viewModel.getFormattedData(item)
            val isPartiallyScanned = formattedData.count < formattedData.expectedCount
            defaultStyle.copy(
                arOverlay.polygon.visible,
                true,
                true,
                if (isPartiallyScanned) {
                    // getFormattedData is called again for each item while styling. Following the
                    // slot order in DefaultArView, the selected-style slots take partially-scanned
                    // or completed values according to count against expectedCount. For example, 0
                    // of 3 scanned counts as partially scanned here, even though its badge shows
                    // rejected.
                    polygonCornerRadiusPartiallyScanned
                } else {
                    polygonCornerRadiusCompleted
                },
                if (isPartiallyScanned) {
                    polygonStrokeWidthPartiallyScanned
                } else {
                    polygonStrokeWidthCompleted
                },
                if (formattedData.isLoading) {
                    // The deselected-style slots take partially-scanned values while loading, and
                    // rejected values otherwise.
                    polygonCornerRadiusPartiallyScanned
                } else {
                    polygonCornerRadiusRejected
                },
                if (formattedData.isLoading) {
                    polygonStrokeWidthPartiallyScanned
                } else {
                    polygonStrokeWidthRejected
                },
                if (formattedData.isLoading) {
                    polygonStrokeColorPartiallyScanned
                } else {
                    polygonStrokeColorRejected
                },
                if (isPartiallyScanned) {
                    polygonStrokeColorPartiallyScanned
                } else {
                    polygonStrokeColorCompleted
                },
                if (formattedData.isLoading) {
                    polygonFillColorPartiallyScanned
                } else {
                    polygonFillColorRejected
                },
                if (isPartiallyScanned) {
                    polygonFillColorPartiallyScanned
                } else {
                    polygonFillColorCompleted
                },
                false
            )
        }
    )
}

/**
 * Renders the default find-and-pick partial-scan alert on white, with click handlers that do
 * nothing.
 */
@Composable
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        GalleroAlert(
            config = FindAndPickScanningMode().partialScannedAlertDialog,
            cancelClick = { },
            okClick = { },
        )
    }
}

/**
 * Renders the default find-and-pick confirmation alert on white, with click handlers that do
 * nothing.
 */
@Composable
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(
        modifier = Modifier.background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        GalleroAlert(
            config = FindAndPickScanningMode().confirmationAlertDialog,
            cancelClick = { },
            okClick = { },
        )
    }
}
