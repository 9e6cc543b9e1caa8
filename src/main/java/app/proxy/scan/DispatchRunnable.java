/*
 * Runs one of several small jobs chosen by what: handing a loaded font to a callback, selecting
 * the result row for a scanned port, applying a scan event to the proxy fragment's views,
 * scheduling a profile write on the main looper, or running a queued task for a serial executor.
 * The constructor stores a target object and a payload, and run casts both according to what, so a
 * mismatched pairing fails with ClassCastException. Cases 1 and 2 change views, so they need to
 * run on the thread that owns those views.
 */
package app.proxy.scan;

import kotlin.Pair;
import app.proxy.ui.Combo;
import app.proxy.ui.Done;
import app.proxy.ui.Error;
import app.proxy.ui.Detail;
import app.proxy.ui.Fail;
import app.proxy.ui.Progress;
import app.proxy.ui.ProxyFragment;
import app.proxy.ui.ScanEvent;
import app.proxy.ui.ScanResult;
import app.proxy.ui.ScanTask;
import app.proxy.ui.Result;
import app.proxy.ui.Status;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.HandlerCompat;
import androidx.profileinstaller.ProfileInstaller;

import kotlin.jvm.internal.Intrinsics;

import id.norvoto.proxy.ProxyVpnService;

import java.util.ArrayList;
import java.util.Random;

/**
 * Small task posted to a handler, view or executor; {@code what} selects which one runs.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Target of the job: the font callback, the fragment or the executor, depending on what. Case
     * 3 ignores it.
     */
    public final Object mGuard;
    /**
     * Payload for the job: a Typeface, ScanResult, ScanEvent, Context or Runnable, matching what.
     */
    public final Object mRunnable;

    public DispatchRunnable(Object guard, int what, Object runnable) {
        this.what = what;
        mGuard = guard;
        mRunnable = runnable;
    }

    /**
     * Chosen once at construction. Values 0 to 3 pick a fixed job, and any other value runs the
     * executor path.
     */
    public final int what;

    @Override
    public void run() {
        switch(what){
            case 0: {
                // Case 0 only forwards the payload typeface to the callback's onFontRetrieved.
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) mGuard;
                callback.onFontRetrieved((Typeface) mRunnable);
                break;
            }
            case 1:{
                // Case 1 looks for the row in okBox whose tag equals the result's port and passes
                // it to selectPortView.
                ProxyFragment fragment = (ProxyFragment) mGuard;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                ScanResult r = (ScanResult) mRunnable;
                Intrinsics.checkNotNullParameter(r, "$r");
                ViewGroup gp = fragment.okBox;
                View v = null;
                if (gp == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("okBox");
                    throw null;
                }
                // The count is read once, so rows added to okBox during the loop are not visited.
                int count = gp.getChildCount();
                // find the result row tagged with this port
                for (int i = 0;
                i < count;
                ++i){
                    // okBox is read again on each pass, and it throws if the property is still
                    // unset.
                    ViewGroup group = fragment.okBox;
                    if (group == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("okBox");
                        throw null;
                    }
                    View child = group.getChildAt(i);
                    // areEqual compares with equals and is null-safe, so a row with no tag simply
                    // does not match. The first match wins. If no row matches, nothing is
                    // selected.
                    if (Intrinsics.areEqual(child.getTag(), r.port)) {
                        v = child;
                        break;
                    }
                }
                if (v != null) {
                    fragment.selectPortView(v);
                }
                return;
            }
            case 2:{
                    ProxyFragment fragment = (ProxyFragment) mGuard;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    ScanEvent ev = (ScanEvent) mRunnable;
                    Intrinsics.checkNotNullParameter(ev, "$event");
                    // An event that arrives after the fragment is detached is dropped, so its
                    // views and result lists stay untouched.
                    if (!fragment.isAdded()) break;
                    if (ev instanceof Status) {
                        TextView statusView = fragment.scanStatusTv;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }
                        statusView.setText(((Status)ev).message);
                    } else if (ev instanceof Detail) {
                        TextView statusView = fragment.scanStatusTv;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }
                        // Detail events overwrite the same status line that Status, Combo and
                        // Progress events use. The latest event's text is the only one shown.
                        statusView.setText("IP " + ((Detail)ev).ip + " — " + ((Detail)ev).country + " · " + ((Detail)ev).isp);
                    } else if (ev instanceof Combo) {
                        TextView statusView = fragment.scanStatusTv;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }
                        statusView.setText("Targeting cocok: " + ((Combo)ev).label + " — mengetes port…");
                    } else if (ev instanceof Result) {
                        // Each Result appends to okResults before the list is rendered again, so
                        // the rows reflect every success so far. The summary is updated with total
                        // 0 while the scan is still running.
                        fragment.okResults.add(((Result)ev).result);
                        fragment.renderScanResults(false);
                        fragment.updateScanSummary(0, true, false);
                    } else if (ev instanceof Fail) {
                        ArrayList failResults = fragment.failResults;
                        // Failures are kept as port and error pairs in failResults, and the list
                        // is rendered the same way as a success.
                        failResults.add(new Pair(((Fail) ev).port, ((Fail)ev).error));
                        fragment.renderScanResults(false);
                        fragment.updateScanSummary(0, true, false);
                    } else if (ev instanceof Progress) {
                        TextView statusView = fragment.scanStatusTv;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }
                        statusView.setText("Mengetes port… " + ((Progress)ev).done + '/' + ((Progress)ev).total);
                    }  else if (!(ev instanceof Done)) {
                        if (ev instanceof Error) {
                            fragment.setScanBusy(false);
                            View control = fragment.scanBtn;
                            if (control == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scanBtn");
                                throw null;
                            }

                            // The scan button becomes usable again only while the VPN service
                            // reports that it is not running.
                            control.setEnabled(!ProxyVpnService.Companion.isRunning());
                            control = fragment.scanProgress;
                            if (control == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scanProgressBar");
                                throw null;
                            }

                            // Hiding the progress view removes it from layout as well as from
                            // sight.
                            control.setVisibility(View.GONE);
                            TextView statusView = fragment.scanStatusTv;
                            if (statusView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                                throw null;
                            }

                            statusView.setText(((Error)ev).message);
                            // On an error the summary uses total 0 and the finished flag false,
                            // unlike Done, which passes the real total and true.
                            fragment.updateScanSummary(0, false, false);
                            fragment.refreshScanControls();
                        }
                    } else {
                        fragment.setScanBusy(false);
                        View control = fragment.scanBtn;
                        if (control == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanBtn");
                            throw null;
                        }

                        control.setEnabled(!ProxyVpnService.Companion.isRunning());
                        control = fragment.scanProgress;
                        if (control == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanProgressBar");
                            throw null;
                        }

                        control.setVisibility(View.GONE);
                        TextView statusView = fragment.scanStatusTv;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                            throw null;
                        }

                        // The ok, fail and total counts come from the event itself, not from the
                        // sizes of okResults or failResults.
                        int okCount = ((Done)ev).ok;
                        int failCount = ((Done)ev).fail;
                        int total = ((Done)ev).total;
                        statusView.setText("Selesai: " + okCount + " aktif, " + failCount + " gagal dari " + total + " port. Ketuk satu port untuk memilihnya.");
                        fragment.renderScanResults(false);
                        fragment.updateScanSummary(total, false, true);
                        fragment.refreshScanControls();
                        View scroll = fragment.proxyScroll;
                        if (scroll == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("proxyScroll");
                            throw null;
                        }

                        // Posting to proxyScroll's queue runs the ScanTask after this handler
                        // returns, not within the current event.
                        scroll.post(new ScanTask(fragment, 0));
                    }
                    return;
            }
            case 3:
            {
                // createAsync builds a handler on the main looper whose messages are not held back
                // by layout sync barriers.
                Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
                // max(1000, 1) is 1000, so nextInt returns 0 to 999. For example, a draw of 250
                // gives a delay of 5250 ms, and any draw stays between 5000 and 5999 ms.
                int delay = new Random().nextInt(Math.max(1000 /* 1 sec */, 1));
                // The androidx ProfileInstaller writes the app's runtime profile using the Context
                // held in the payload.
                mainHandler.postDelayed(() -> ProfileInstaller.writeProfile((Context) mRunnable), 5000 + delay);
                return;
            }
            default: {
                // Any what outside 0 to 3 lands here, with the payload as the task and the target
                // as the executor.
                Runnable task = (Runnable) mRunnable;
                SerialExecutor executor = (SerialExecutor) mGuard;
                try {
                    // An exception from the task still propagates to the caller after the finally
                    // block runs. It does not stop the next task from being scheduled.
                    task.run();
                } finally {
                    // always hand control back to the executor
                    executor.scheduleNext();
                }
                return;
            }
        }
    }
}
