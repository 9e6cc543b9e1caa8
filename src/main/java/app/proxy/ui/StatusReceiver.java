package app.proxy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class StatusReceiver extends BroadcastReceiver {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object this$0;

    public /* synthetic */ StatusReceiver(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // $r8$classId fixes the type of this$0. 0 needs a ProxyFragment and any other value needs
        // a BroadcastTarget. A mismatch fails the cast.
        switch (this.$r8$classId) {
            case 0:
                // A null intent or a missing extra reads as stopped with no error.
                boolean booleanExtra = intent != null ? intent.getBooleanExtra("running", false) : false;
                String stringExtra = intent != null ? intent.getStringExtra("error") : null;
                ((ProxyFragment) this.this$0).applyRunningState(booleanExtra, stringExtra);
                return;
            default:
                ((BroadcastTarget) this.this$0).onBroadcast();
                return;
        }
    }
}
