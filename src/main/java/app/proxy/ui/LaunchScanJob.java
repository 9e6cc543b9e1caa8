package app.proxy.ui;

import android.content.Context;
import android.content.Intent;

public final class LaunchScanJob extends e1.g_2 implements d1.a_2 {
    public final /* synthetic */ Context $context;
    public final /* synthetic */ Intent $intent;
    public final /* synthetic */ String $label;
    public final /* synthetic */ String $mode;
    public final /* synthetic */ String $state;
    public final /* synthetic */ int $t;
    public final /* synthetic */ ProxyFragment this$0;

    public LaunchScanJob(ProxyFragment proxyFragment, Context context, Intent intent, String str, int i, String str2, String str3) {
        super(0);
        this.this$0 = proxyFragment;
        this.$context = context;
        this.$intent = intent;
        this.$label = str;
        this.$t = i;
        this.$mode = str2;
        this.$state = str3;
    }

    @Override
    public final Object a() {
        // Every call launches a new StartVpnTask. It receives the values captured at construction
        // plus the fragment.
        l1.p_2.f(androidx.lifecycle.H_2.e(this.this$0.n()), null, new StartVpnTask(this.$context, this.$intent, this.$label, this.$t, this.$mode, this.$state, this.this$0, null), 3);
        return S0.g_2.c;
    }
}
