package io.gallero.sdk.ui_v2.common.activity

/** A screen that can be closed without a result. */
interface Cancelable {
    fun cancel()
}

/** A screen that closes when the licence does not allow it to run (result code 501). */
interface Licensable {
    fun cancelWithInvalidLicense()
}

/** A screen that closes when the SDK has not been initialized (result code 502). */
interface Initializable {
    fun cancelWithNotInitialized()
}

/**
 * A screen that can be closed from outside while it runs, e.g. by the app after a scan elsewhere.
 */
interface IForceCloseCallback {
    /** Closes the screen without a result. */
    fun forceClose()

    /** Closes the screen, delivering what it has scanned so far as its result. */
    fun submitCurrentResult()
}

/** Decides whether a screen must close right when it is created. */
fun interface TerminateCondition {
    fun terminateOnCreate(): Boolean
}
