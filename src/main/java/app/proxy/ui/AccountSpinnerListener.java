/*
 * Switches the fragment's active account when the user picks an entry in the account spinner. The
 * position is looked up in the accounts list of the AccountsInfo captured at construction. While
 * the fragment's spinnerUpdating flag is set, selections are ignored. If the VPN service is
 * running, the switch is refused. Otherwise the shared SessionCookieJar state and the fragment's
 * four result collections are reset, and a SwitchAccountTask is launched in the view lifecycle
 * scope.
 */
package app.proxy.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import id.norvoto.proxy.ProxyVpnService;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AccountSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final /* synthetic */ AccountsInfo $result;
    public final /* synthetic */ ProxyFragment this$0;

    public /* synthetic */ AccountSpinnerListener(ProxyFragment proxyFragment, AccountsInfo accountsInfo) {
        this.this$0 = proxyFragment;
        this.$result = accountsInfo;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        ProxyFragment proxyFragment = this.this$0;
        // While spinnerUpdating is true the event is dropped entirely, so no account change
        // happens during that window.
        if (!proxyFragment.spinnerUpdating) {
            List accounts = this.$result.accounts;
            Intrinsics.checkNotNullParameter(accounts, "<this>");
            // An out-of-range position yields null instead of throwing. For example, position 3
            // with two accounts gives null and the event is ignored.
            MyAccount myAccount = (MyAccount) (i >= 0 && i <= CollectionsKt.getLastIndex(accounts) ? accounts.get(i) : null);
            if (myAccount != null) {
                ProxyVpnService.Companion.getClass();
                // While the service reports running, a short toast (duration 0) is shown and
                // populateAccountSpinner rebuilds the spinner instead of switching.
                if (ProxyVpnService.Companion.isRunning()) {
                    Toast.makeText(proxyFragment.requireContext(), "Matikan proxy dulu sebelum ganti akun.", 0).show();
                    proxyFragment.populateAccountSpinner();
                } else if (!myAccount.equals(SessionCookieJar.currentAccount)) {
                    // Clearing the selected result, the last IP info and all four result
                    // collections before rendering means nothing from the previous account stays
                    // on screen. The summary is also reset to zero.
                    SessionCookieJar.currentAccount = myAccount;
                    SessionCookieJar.selectedResult = null;
                    SessionCookieJar.lastIpInfo = null;
                    proxyFragment.okResults.clear();
                    proxyFragment.failResults.clear();
                    proxyFragment.shownOkPorts.clear();
                    proxyFragment.shownFailPorts.clear();
                    proxyFragment.renderScanResults(false);
                    proxyFragment.updateScanSummary(0, false, false);
                    TextView textView = proxyFragment.scanStatusTv;
                    if (textView != null) {
                        textView.setText("");
                        // Launching in the view lifecycle scope ties the task to the fragment's
                        // view lifecycle rather than to the fragment itself.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(proxyFragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new SwitchAccountTask(myAccount, proxyFragment).run(continuation));
                        return;
                    }
                    // If scanStatusTv was never set, the state above is already reset but no task
                    // is launched, and an exception is thrown instead.
                    Intrinsics.throwUninitializedPropertyAccessException("scanStatusTv");
                    throw null;
                }
            }
        }
    }

    public final void onNothingSelected(AdapterView adapterView) {
    }
}
