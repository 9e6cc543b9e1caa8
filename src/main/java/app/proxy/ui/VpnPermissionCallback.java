package app.proxy.ui;

import android.widget.Toast;

import id.norvoto.proxy.MainActivity;

public final class VpnPermissionCallback implements c.b_2 {
    public final MainActivity activity;

    public VpnPermissionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // c.b_2
    public void b(Object obj) {
        c.a_2 result = (c.a_2) obj;
        int initialPage = MainActivity.INITIAL_PAGE;
        MainActivity mainActivity = this.activity;
        e1.f_2.e(mainActivity, "this$0");
        // The pending action runs only when the VPN permission was granted.
        if (result.a == -1) {
            d1.a_2 pending = mainActivity.tabMediator;
            if (pending != null) {
                pending.a();
            }
        } else {
            Toast.makeText(mainActivity, "Izin VPN ditolak. Proxy tidak bisa diaktifkan.", 1).show();
        }
        // The pending action is cleared on both outcomes so a later result cannot rerun an old
        // one.
        mainActivity.tabMediator = null;
    }
}
