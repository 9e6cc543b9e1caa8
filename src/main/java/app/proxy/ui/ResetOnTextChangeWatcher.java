/*
 * Drops the selected scan result when the watched text changes. Only afterTextChanged acts, and
 * only when a result is selected: it clears the selection and last IP info, re-renders the results
 * and re-evaluates the toggle.
 */
package app.proxy.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class ResetOnTextChangeWatcher implements TextWatcher {
    public final /* synthetic */ ProxyFragment this$0;

    public ResetOnTextChangeWatcher(ProxyFragment proxyFragment) {
        this.this$0 = proxyFragment;
    }

    public final void afterTextChanged(Editable editable) {
        // The null check makes repeated edits after the first one cost nothing.
        if (SessionCookieJar.selectedResult != null) {
            SessionCookieJar.selectedResult = null;
            SessionCookieJar.lastIpInfo = null;
            this.this$0.renderScanResults(false);
            this.this$0.updateToggleEnabled();
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
