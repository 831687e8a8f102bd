package io.gallero.sdk.ui_v2.common.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the screens' view models run their work on; injected so tests can replace them.
 */
interface IDispatchersProvider {
    /** For file and network input/output. */
    val io: CoroutineDispatcher

    /** For computation, e.g. running a scanner. */
    val background: CoroutineDispatcher

    /** For work that touches the UI. */
    val main: CoroutineDispatcher
}

/** The dispatchers of [Dispatchers]. */
class DefaultDispatchersProvider : IDispatchersProvider {
    override val io: CoroutineDispatcher = Dispatchers.IO
    override val background: CoroutineDispatcher = Dispatchers.Default
    override val main: CoroutineDispatcher = Dispatchers.Main
}
