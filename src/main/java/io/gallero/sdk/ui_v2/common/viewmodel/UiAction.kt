package io.gallero.sdk.ui_v2.common.viewmodel

/**
 * Something the user did on a screen (a button click, a gesture) that the screen's view model
 * handles.
 */
interface UiAction
