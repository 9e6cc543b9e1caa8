package app.proxy.ui;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.proxy.data.SessionStore;
import id.norvoto.proxy.Secrets;

/** Sets the device cookie for the panel's base URL, then reloads the panel. */
public final class CookieSyncCallback implements ValueCallback {
    public final CookieManager cookieManager;
    public final WebPanelFragment owner;

    public CookieSyncCallback(CookieManager cookieManager, WebPanelFragment webPanelFragment) {
        this.cookieManager = cookieManager;
        this.owner = webPanelFragment;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // The result flag from the earlier cookie call is ignored, and the cookie is set either
        // way.
        Boolean ok = (Boolean) obj;
        WebPanelFragment fragment = this.owner;
        e1.f_2.e(fragment, "this$0");
        IpInfoClient ipInfoClient = IpInfoClient.INSTANCE;
        String baseUrl = Secrets.INSTANCE.getBaseUrl();
        SessionStore sessionStore = fragment.store;
        if (sessionStore == null) {
            e1.f_2.h("store");
            throw null;
        }
        // If w() returns "abc", the cookie is "dp_dev=abc; Path=/", which applies to every path
        // under the base URL.
        String cookie = "dp_dev=" + sessionStore.w() + "; Path=/";
        CookieManager cookieManager = this.cookieManager;
        // The reload happens in the callback, only after the cookie set has completed.
        cookieManager.setCookie(baseUrl, cookie, new CookieReloadCallback(cookieManager, fragment));
    }
}
