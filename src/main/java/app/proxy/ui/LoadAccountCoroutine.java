package app.proxy.ui;

public final class LoadAccountCoroutine extends X0.f_2 implements d1.p_2 {
    public final /* synthetic */ String $query;

    public LoadAccountCoroutine(String str, V0.d continuation) {
        super(continuation);
        this.$query = str;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        l1.m_2 scope = (l1.m_2) obj;
        // A fresh instance is built for every call, so runs never share state. Its body then runs.
        return ((LoadAccountCoroutine) f((V0.d) obj2, scope)).i(S0.g_2.c);
    }

    @Override
    public final V0.d f(V0.d continuation, Object obj) {
        // The query is copied into a new instance bound to the given continuation.
        return new LoadAccountCoroutine(this.$query, continuation);
    }

    @Override
    public final Object i(Object obj) {
        A1.d.u0(obj);
        return A1.d.j0(this.$query);
    }
}
