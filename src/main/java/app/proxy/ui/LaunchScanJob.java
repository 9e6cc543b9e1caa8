package app.proxy.ui;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LaunchScanJob extends Lambda<Unit> implements Function0<Unit> {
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
    public final Unit invoke() {
        // Every call launches a new StartVpnTask. It receives the values captured at construction
        // plus the fragment.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.this$0.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new StartVpnTask(this.$context, this.$intent, this.$label, this.$t, this.$mode, this.$state, this.this$0).run(continuation));
        return Unit.INSTANCE;
    }
}
