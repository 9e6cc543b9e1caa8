package app.proxy.task;

import app.proxy.ui.ProxyFragment;

import id.norvoto.proxy.ProxyVpnService;

/**
 * Keeps the Proxy tab's running state, elapsed time and traffic fresh: refreshes once a second
 * while the fragment shows (posted in onResume, removed in onPause).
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
                proxyFragment.applyRunningState(ProxyVpnService.Companion.isRunning(), null);
                proxyFragment.getHandler().postDelayed(this, 1000L);
                return;
        }
    }
}
