/*
 * Receives the result of the VPN permission request for MainActivity, then either runs or drops
 * the action the activity stored before asking.
 */
package app.proxy.ui;

import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import id.norvoto.proxy.MainActivity;

public final class VpnPermissionCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public VpnPermissionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(ActivityResult result) {
        int initialPage = MainActivity.INITIAL_PAGE;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The pending action runs only when the VPN permission was granted.
        if (result.getResultCode() == -1) {
            Function0<Unit> pending = mainActivity.action;
            if (pending != null) {
                pending.invoke();
            }
        } else {
            // Any code other than -1 (Activity.RESULT_OK), such as a cancel, shows this long toast
            // and drops the action.
            Toast.makeText(mainActivity, "Izin VPN ditolak. Proxy tidak bisa diaktifkan.", 1).show();
        }
        // Cleared on both paths, so a stored action runs at most once and a later result cannot
        // rerun it.
        mainActivity.action = null;
    }
}
