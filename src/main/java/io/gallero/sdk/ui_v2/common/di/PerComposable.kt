package io.gallero.sdk.ui_v2.common.di

import javax.inject.Scope

/**
 * Scope of the objects one composable destination of a screen shares, e.g. the document flow's
 * camera, review and cropping pages.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class PerComposable
