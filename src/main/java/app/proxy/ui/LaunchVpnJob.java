/*
 * Holds everything the tunnel start needs, so the start can run at once or later, after
 * MainActivity receives the VPN consent answer. Invoking it launches StartVpnTask in the
 * fragment's view lifecycle scope.
 */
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

public final class LaunchVpnJob extends Lambda<Unit> implements Function0<Unit> {
    public final /* synthetic */ Context $context;
    public final /* synthetic */ Intent $intent;
    public final /* synthetic */ String $host;
    public final /* synthetic */ String $user;
    public final /* synthetic */ String $password;
    public final /* synthetic */ int $port;
    public final /* synthetic */ ProxyFragment this$0;

    /**
     * The arguments come in host, port, user, password order, which differs from the field order.
     */
    public LaunchVpnJob(ProxyFragment proxyFragment, Context context, Intent intent, String host, int port, String user, String password) {
        super(0);
        this.this$0 = proxyFragment;
        this.$context = context;
        this.$intent = intent;
        this.$host = host;
        this.$port = port;
        this.$user = user;
        this.$password = password;
    }

    /**
     * getViewLifecycleOwner throws while the fragment has no view, so this must be invoked while
     * the view exists; the launched task is cancelled when that view is destroyed.
     */
    @Override
    public final Unit invoke() {
        // Every call launches a new StartVpnTask. It receives the values captured at construction
        // plus the fragment.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.this$0.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new StartVpnTask(this.$context, this.$intent, this.$host, this.$port, this.$user, this.$password, this.this$0).run(continuation));
        return Unit.INSTANCE;
    }
}
