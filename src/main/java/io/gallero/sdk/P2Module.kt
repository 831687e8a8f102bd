package io.gallero.sdk

/**
 * Anchor of the SDK's second package (OCR, PDF with a text layer). DependencyCheckUtils looks it up
 * by name to tell whether that package is part of the build; this build carries it.
 */
internal object P2Module
