package app.proxy.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import util.HostResolver;

public final class LoadAccountCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Object>, Object> {
    public final /* synthetic */ String $query;

    public LoadAccountCoroutine(String str, Continuation continuation) {
        super(2, continuation);
        this.$query = str;
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Object> obj2) {
        CoroutineScope scope = obj;
        // A fresh instance is built for every call, so runs never share state. Its body then runs.
        return ((LoadAccountCoroutine) create(scope, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // The query is copied into a new instance bound to the given continuation.
        return new LoadAccountCoroutine(this.$query, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        HostResolver.throwOnFailure(obj);
        return HostResolver.resolve(this.$query);
    }
}
