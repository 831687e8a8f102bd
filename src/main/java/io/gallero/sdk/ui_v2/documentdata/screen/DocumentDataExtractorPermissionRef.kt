/*
 * Call flow: invoke runs the bound callback at once on the scope it is given and returns. Callers
 * never see a suspension.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/*
Bound function reference that adapts a plain (CoroutineScope) -> Unit callback
to the suspend form expected by checkPermission.
 */
class DocumentDataExtractorPermissionRef(
    receiver: Any
) : FunctionReferenceImpl(
    2,
    receiver,
    Intrinsics.Kotlin::class.java,
    "suspendConversion0",
    "checkPermission\$suspendConversion0(Lkotlin/jvm/functions/Function1;Lkotlinx/coroutines/CoroutineScope;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * The cast needs the constructor's receiver to be a (CoroutineScope) -> Unit. Any other
     * receiver throws ClassCastException on the first invoke.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        (boundReceiver as (CoroutineScope) -> Unit).invoke(p1)
        // Returning Unit instead of the suspension marker reports the call as complete, and p2 is
        // never resumed.
        return Unit
    }
}
