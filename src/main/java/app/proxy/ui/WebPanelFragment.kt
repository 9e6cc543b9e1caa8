package app.proxy.ui

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import app.proxy.data.SessionStore
import id.norvoto.proxy.R

/** The Panel tab: the panel's web page, with the device cookie set before it loads. */
class WebPanelFragment : Fragment(R.layout.fragment_panel) {
    lateinit var webView: WebView
    lateinit var store: SessionStore

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        store = SessionStore(requireContext(), 10)
        webView = view.findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = ExternalLinkWebClient(this)
        // CookieSyncCallback sets dp_dev, then CookieReloadCallback loads the panel.
        CookieSyncCallback(CookieManager.getInstance(), this).onReceiveValue(true)
    }
}
