package app.proxy.ui;

import android.view.View;

import app.proxy.scan.DispatchRunnable;

/** Row of an active port in the check result: a tap picks that port for fixed mode. */
public final class ScanResultClickListener implements View.OnClickListener {
    public final ProxyFragment fragment;
    public final ScanResult result;

    public ScanResultClickListener(ProxyFragment proxyFragment, ScanResult scanResult) {
        this.fragment = proxyFragment;
        this.result = scanResult;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        new DispatchRunnable(this.fragment, 1, this.result).run();
    }
}
