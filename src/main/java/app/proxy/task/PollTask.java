package app.proxy.task;

import app.proxy.ui.ProxyFragment;

import id.norvoto.proxy.ProxyVpnService;

/**
 * Keeps the Proxy tab's running state, elapsed time and traffic fresh: refreshes once a second
 * while the fragment shows (posted in onResume, removed in onPause) and the tunnel runs. A stop
 * comes through the service's STATUS broadcast, so a start waiting for it is left alone.
 */
public final class PollTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ ProxyFragment this$0;

    public /* synthetic */ PollTask(int i, ProxyFragment proxyFragment) {
        this.$r8$classId = i;
        this.this$0 = proxyFragment;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            default:
                ProxyFragment proxyFragment = this.this$0;
                if (!proxyFragment.isAdded()) {
                    return;
                }
                if (ProxyVpnService.Companion.isRunning()) {
                    proxyFragment.applyRunningState(true, null);
                }
                proxyFragment.getHandler().postDelayed(this, 1000L);
                return;
        }
    }
}
