/*
 * Coroutine body that resolves the captured query through HostResolver.resolve and returns its
 * value as the coroutine's result.
 */
package app.proxy.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import util.HostResolver;

public final class ResolveHostCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final /* synthetic */ String $query;

    public ResolveHostCoroutine(String str, Continuation continuation) {
        super(2, continuation);
        this.$query = str;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Object> completion) {
        // Each invoke goes through create, so every run starts from a fresh instance carrying the
        // same query.
        return ((ResolveHostCoroutine) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // The new instance keeps the captured query and takes the given continuation.
        return new ResolveHostCoroutine(this.$query, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        HostResolver.throwOnFailure(obj);
        // The resolver's return value is passed back unchanged as the coroutine result.
        return HostResolver.resolve(this.$query);
    }
}
