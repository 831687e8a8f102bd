package io.gallero.sdk.ui

/**
 * Marks a view that draws polygons over the camera preview. Camera views find it among their
 * siblings and size it to the area the preview covers.
 */
interface BasePolygonView
