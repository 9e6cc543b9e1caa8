/*
 * Runs when a cookie operation reports back, ignoring whether it succeeded, and ends by starting a
 * page load in the owning fragment's WebView. The URL is the base URL plus "/", or plus
 * "/#myproxy" when route equals "myproxy". The fragment's webView must be set by then or the
 * callback throws.
 */
package app.proxy.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import id.norvoto.proxy.Secrets;
import kotlin.jvm.internal.Intrinsics;

/** Flushes the cookies and loads the panel page. */
public final class CookieReloadCallback implements ValueCallback {
    public final CookieManager cookieManager;
    public final WebPanelFragment owner;
    public final String route;

    public CookieReloadCallback(CookieManager cookieManager, WebPanelFragment webPanelFragment) {
        this.cookieManager = cookieManager;
        this.owner = webPanelFragment;
        this.route = null;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        Boolean ok = (Boolean) obj;
        WebPanelFragment fragment = this.owner;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The flush comes before the load, so the cookie set just before this callback is written
        // to storage first.
        this.cookieManager.flush();
        WebView webView = fragment.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        IpInfoClient ipInfoClient = IpInfoClient.INSTANCE;
        StringBuilder sb = new StringBuilder();
        sb.append(Secrets.INSTANCE.getBaseUrl());
        sb.append(Intrinsics.areEqual(this.route, "myproxy") ? "/#myproxy" : "/");
        webView.loadUrl(sb.toString());
    }
}
