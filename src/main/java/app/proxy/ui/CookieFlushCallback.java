/*
 * Writes the WebView cookie store to persistent storage once a cookie operation reports its
 * result, whatever that result is.
 */
package app.proxy.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class CookieFlushCallback implements ValueCallback<Boolean> {
    public final CookieManager cookieManager;

    public CookieFlushCallback(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Boolean obj) {
        Boolean ok = (Boolean) obj;
        this.cookieManager.flush();
    }
}
