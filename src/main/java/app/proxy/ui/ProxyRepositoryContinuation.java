package app.proxy.ui;

public final class ProxyRepositoryContinuation extends X0.b_2 {
    public Object result;
    public int label;
    public IpInfoClient repository;
    public final IpInfoClient repository2;

    @Override
    public final Object i(Object $result) {
        this.result = $result;
        // The set sign bit of label tells fetchIpInfo it is resuming with this continuation, not
        // starting a new call. The other arguments are placeholders.
        this.label |= 0x80000000;
        return this.repository2.fetchIpInfo(null, 0, null, null, this);
    }

    public ProxyRepositoryContinuation(IpInfoClient ipInfoClient, V0.d continuation) {
        super(continuation);
        this.repository2 = ipInfoClient;
    }
}
