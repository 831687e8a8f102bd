/*
 * Wraps a one-argument function as a two-argument suspending call: invoking it with a coroutine
 * scope and continuation forwards the held function, the scope and the continuation to
 * checkPermission$suspendConversion0 and returns that call's result.
 */
package io.gallero.sdk.ui_v2.creditcard.screen;

import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendFunction;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

// Suspend-converted reference to the bound permission check callback.
public final class CheckPermissionReference extends FunctionReferenceImpl implements Function2, SuspendFunction {
    @Override
    public Object invoke(Object scope, Object continuation) {
        // Both arguments are cast before delegating, so anything but a CoroutineScope and a
        // Continuation throws ClassCastException.
        return invoke((CoroutineScope) scope, (Continuation) continuation);
    }

    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // The receiver is the function passed to the constructor; its Function1 cast is checked
        // only here, at call time.
        return GalleroComposeCameraKt.checkPermission$suspendConversion0((Function1) receiver, scope, continuation);
    }

    public CheckPermissionReference(Object function) {
        // Arity 2 matches the scope and continuation parameters of invoke; the name and signature
        // describe the forwarded target.
        super(2, function, Intrinsics.Kotlin.class, "suspendConversion0",
                "checkPermission$suspendConversion0(Lkotlin/jvm/functions/Function1;Lkotlinx/coroutines/CoroutineScope;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                0);
    }
}
