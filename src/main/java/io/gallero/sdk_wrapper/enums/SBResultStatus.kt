package io.gallero.sdk_wrapper.enums

/**
 * The "status" a screen's result carries: OK with the data, or CANCELED when the user left
 * without one.
 */
enum class SBResultStatus {
    OK,
    CANCELED
}
