/*
 * Routes each navigation by a case-sensitive prefix test of the full URL string against the base
 * URL, which is read again for every request.
 */
package app.proxy.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.norvoto.proxy.Secrets;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Keeps panel URLs in the WebView and opens any other link in an external app. */
public final class ExternalLinkWebClient extends WebViewClient {
    public final WebPanelFragment owner;

    public ExternalLinkWebClient(WebPanelFragment webPanelFragment) {
        this.owner = webPanelFragment;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        String uri = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
        IpInfoClient ipInfoClient = IpInfoClient.INSTANCE;
        // A URL equal to the base URL or extending it, such as the base plus "/#myproxy", stays in
        // the WebView; a prefix that differs only in letter case is sent out.
        if (!StringsKt.startsWith(uri, Secrets.INSTANCE.getBaseUrl(), false)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            WebPanelFragment webPanelFragment = this.owner;
            // Returning true tells the WebView the app handled this navigation, so it does not
            // load the URL; the false below lets the WebView load it.
            webPanelFragment.startActivity(intent);
            return true;
        }
        return false;
    }
}
