package app.proxy.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import id.norvoto.proxy.ProxyVpnService;

import java.util.List;

public final class AccountSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final /* synthetic */ AccountsInfo $result;
    public final /* synthetic */ ProxyFragment this$0;

    public /* synthetic */ AccountSpinnerListener(ProxyFragment proxyFragment, AccountsInfo accountsInfo) {
        this.this$0 = proxyFragment;
        this.$result = accountsInfo;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        ProxyFragment proxyFragment = this.this$0;
        // Selections fired while spinnerUpdating is set are ignored.
        if (!proxyFragment.spinnerUpdating) {
            List accounts = this.$result.accounts;
            e1.f_2.e(accounts, "<this>");
            // Positions outside the checked range map to null, and the event is dropped.
            MyAccount myAccount = (MyAccount) (i >= 0 && i <= T0.i.w0(accounts) ? accounts.get(i) : null);
            if (myAccount != null) {
                ProxyVpnService.Companion.getClass();
                // Switching accounts while the VPN runs is refused, and the spinner is
                // repopulated.
                if (ProxyVpnService.isRunning) {
                    Toast.makeText(proxyFragment.J(), "Matikan proxy dulu sebelum ganti akun.", 0).show();
                    proxyFragment.populateAccountSpinner();
                } else if (!myAccount.equals(SessionCookieJar.scanState)) {
                    SessionCookieJar.scanState = myAccount;
                    // The cached result, error and port collections are cleared before rendering,
                    // so nothing from the previous account remains.
                    SessionCookieJar.lastResult = null;
                    SessionCookieJar.lastError = null;
                    proxyFragment.okResults.clear();
                    proxyFragment.failResults.clear();
                    proxyFragment.shownOkPorts.clear();
                    proxyFragment.shownFailPorts.clear();
                    proxyFragment.renderScanResults(false);
                    proxyFragment.updateScanSummary(0, false, false);
                    TextView textView = proxyFragment.scanStatusTv;
                    if (textView != null) {
                        textView.setText("");
                        // An unset scanStatusTv throws after the new account is stored but before
                        // SwitchAccountTask starts.
                        l1.p_2.f(androidx.lifecycle.H_2.e(proxyFragment.n()), null, new SwitchAccountTask(myAccount, proxyFragment, null), 3);
                        return;
                    }
                    e1.f_2.h("scanStatusTv");
                    throw null;
                }
            }
        }
    }

    public final void onNothingSelected(AdapterView adapterView) {
    }
}
