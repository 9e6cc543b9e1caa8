package app.proxy.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import util.HostResolver;

public final class ProxyRepositoryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public IpInfoClient repository;
    public final IpInfoClient repository2;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Resumed with the body requestViaProxy gives fetchIpInfo, it does fetchIpInfo's last step:
        // no body gives null, a body parseIpInfo's result.
        HostResolver.throwOnFailure($result);
        return $result == null ? null : this.repository2.parseIpInfo((String) $result);
    }

    public ProxyRepositoryContinuation(IpInfoClient ipInfoClient, Continuation continuation) {
        super(continuation);
        this.repository2 = ipInfoClient;
    }
}
