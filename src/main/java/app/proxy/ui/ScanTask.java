/*
 * Runs one of two jobs for a ProxyFragment, chosen by the int given at construction. With 0 it
 * scrolls the fragment to its scan card. Any other value restores the scan controls after a scan
 * ends: the button is enabled only when the VPN service is not running, the progress bar is
 * hidden, an interruption message is shown if flagged, and the summary and toggle are refreshed.
 */
package app.proxy.ui;

import android.view.View;
import android.widget.TextView;

import id.norvoto.proxy.ProxyVpnService;

import kotlin.jvm.internal.Intrinsics;

public final class ScanTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ ProxyFragment this$0;

    public /* synthetic */ ScanTask(ProxyFragment proxyFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = proxyFragment;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                ProxyFragment proxyFragment = this.this$0;
                // The scroll job throws if scanCard was never set.
                Intrinsics.checkNotNullParameter(proxyFragment, "this$0");
                View view = proxyFragment.scanCard;
                if (view != null) {
                    proxyFragment.scrollToView(view);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scanCard");
                    throw null;
                }
            default:
                ProxyFragment proxyFragment2 = this.this$0;
                // The reset runs only when isAdded() returns true. Otherwise the task does nothing.
                if (proxyFragment2.isAdded()) {
                    // scanInterrupted is read and cleared before any view is touched, so the
                    // interruption text shows at most once each time the flag is set.
                    boolean z = proxyFragment2.scanInterrupted;
                    proxyFragment2.scanInterrupted = false;
                    View button = proxyFragment2.scanBtn;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scanBtn");
                        throw null;
                    }
                    ProxyVpnService.Companion.getClass();
                    // The scan button stays disabled while the VPN service reports running.
                    button.setEnabled(!ProxyVpnService.Companion.isRunning());
                    View progressBar = proxyFragment2.scanProgress;
                    if (progressBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scanProgressBar");
                        throw null;
                    }
                    // 8 is View.GONE, so the progress bar is removed from layout.
                    progressBar.setVisibility(8);
                    if (z) {
                        TextView textView = proxyFragment2.scanStatusTv;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }
                        // The status text is replaced only for an interrupted scan. Otherwise it
                        // keeps whatever was last set.
                        textView.setText("Scan terputus \u2014 coba lagi.");
                    }
                    // The summary reset and toggle refresh run after every scan end, whether
                    // interrupted or not.
                    proxyFragment2.updateScanSummary(0, false, false);
                    proxyFragment2.updateToggleEnabled();
                    return;
                }
                return;
        }
    }
}
