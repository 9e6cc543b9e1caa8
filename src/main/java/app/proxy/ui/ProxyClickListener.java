/*
 * Routes clicks on the Proxy tab's buttons by actionId. Network work runs as coroutines in the
 * fragment's view lifecycle scope, while the VPN toggle sends intents to ProxyVpnService directly.
 * Input is checked on the click before anything launches: bad input writes a message into the
 * fragment's status views and returns. The VPN start reads SessionCookieJar (proxyConfig in
 * rotating mode, selectedResult otherwise), builds the connect intent and hands a LaunchVpnJob
 * either straight to invoke or to MainActivity while consent is asked.
 */
package app.proxy.ui;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import id.norvoto.proxy.MainActivity;
import id.norvoto.proxy.ProxyVpnService;
import id.norvoto.proxy.R;

import java.util.Locale;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import util.HostResolver;

/** Click handler for the Proxy tab; {@code actionId} selects which button it serves. */
public final class ProxyClickListener implements View.OnClickListener {
    /**
     * 2 runs the connection test, 4 checks ports, 5 starts or stops the VPN, 7 deletes the own
     * credentials and 9 saves them.
     */
    public final int actionId;
    /**
     * The fragment whose views and state each action reads and writes.
     */
    public final ProxyFragment fragment;

    public ProxyClickListener(ProxyFragment proxyFragment, int actionId) {
        this.actionId = actionId;
        this.fragment = proxyFragment;
    }

    /**
     * Coroutines launched here are cancelled when the fragment's view is destroyed; calling this
     * while no view exists throws.
     */
    private CoroutineScope scope() {
        return LifecycleOwnerKt.getLifecycleScope(this.fragment.getViewLifecycleOwner());
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProxyFragment owner = this.fragment;
        switch (this.actionId) {
            case 2: {
                // Connection test through the proxy in use.
                BuildersKt.launch(scope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ConnectionTestCoroutineKt.runConnectionTest(owner, continuation));
                return;
            }
            case 4: {
                // Check the first N sticky ports; a filled IP field must be a valid IPv4 address.
                String ip = StringsKt.trim((CharSequence) owner.ipEt.getText().toString()).toString();
                // An empty field is accepted and means no country lookup; anything else must match
                // the fragment's IP pattern.
                if (ip.length() != 0 && !owner.getIpRegex().matches(ip)) {
                    owner.scanStatusTv.setText("Format IP tidak valid. Kosongkan atau isi IPv4 yang benar.");
                    return;
                }
                // Example: "abc" gives null, "0" and "51" fail the range check, and " 12 " is
                // trimmed to 12.
                Integer count = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) owner.portsEt.getText().toString()).toString());
                if (count == null || count < 1 || count > 50) {
                    owner.scanStatusTv.setText("Jumlah port harus 1–50.");
                    return;
                }
                int n = count;
                // The launched job is stored in the fragment as its scan job.
                owner.setScanJob(BuildersKt.launch(scope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PortCheckCoroutineKt.runPortCheck(owner, n, ip, continuation)));
                return;
            }
            case 5: {
                // Start or stop the VPN.
                Context context = owner.requireContext();
                // While the tunnel runs, the button only sends the disconnect action; nothing is
                // read from the form.
                if (ProxyVpnService.Companion.isRunning()) {
                    Intent stop = new Intent(context, ProxyVpnService.class);
                    stop.setAction(ProxyVpnService.ACTION_DISCONNECT);
                    context.startService(stop);
                    return;
                }
                String host;
                int port;
                String user;
                String pass;
                Intent intent = new Intent(context, ProxyVpnService.class);
                intent.setAction(ProxyVpnService.ACTION_CONNECT);
                // Rotating mode uses the account config; the other mode uses the port picked from
                // a check.
                if (owner.modeGroup.getCheckedRadioButtonId() == R.id.modeRotating) {
                    ProxyConfig config = SessionCookieJar.proxyConfig;
                    // With no config loaded, the click does nothing and shows no message.
                    if (config == null) {
                        return;
                    }
                    String country = StringsKt.trim((CharSequence) owner.countryEt.getText().toString()).toString();
                    host = config.host;
                    port = config.socks5RotatingPort;
                    pass = config.password;
                    // The service appends the same suffix to the login it gets with the country.
                    user = country.length() == 0 ? config.login : config.login + "__cr." + country.toLowerCase(Locale.ROOT);
                    intent.putExtra(ProxyVpnService.EXTRA_USERNAME, config.login);
                    intent.putExtra(ProxyVpnService.EXTRA_COUNTRY, country);
                } else {
                    ScanResult picked = SessionCookieJar.selectedResult;
                    // No picked result, or a URL for which HostResolver.parseUrl yields null, ends
                    // the click without a message.
                    ScannedProxy proxy = picked != null ? HostResolver.parseUrl(picked.url) : null;
                    if (proxy == null) {
                        return;
                    }
                    host = proxy.host;
                    port = proxy.port;
                    user = proxy.username;
                    pass = proxy.password;
                    // In this mode the intent carries the parsed user and no country extra.
                    intent.putExtra(ProxyVpnService.EXTRA_USERNAME, user);
                }
                intent.putExtra(ProxyVpnService.EXTRA_HOST, host);
                intent.putExtra(ProxyVpnService.EXTRA_PORT, port);
                intent.putExtra(ProxyVpnService.EXTRA_PASSWORD, pass);
                // Built once with the final values, so a start delayed by the consent dialog uses
                // exactly what was read at the click.
                LaunchVpnJob job = new LaunchVpnJob(owner, context, intent, host, port, user, pass);
                // Without VPN consent yet, the start waits in MainActivity.action for the answer.
                Intent prepare = VpnService.prepare(context);
                // VpnService.prepare returns null when the user has already granted VPN consent to
                // this app, so the tunnel starts at once.
                if (prepare == null) {
                    job.invoke();
                } else {
                    // The cast requires the fragment to be hosted by MainActivity.
                    MainActivity mainActivity = (MainActivity) owner.requireActivity();
                    mainActivity.action = job;
                    mainActivity.vpnPermissionLauncher.launch(prepare);
                }
                return;
            }
            case 7: {
                // Delete the own credentials.
                BuildersKt.launch(scope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> OwnProxyCoroutineKt.deleteOwnProxy(owner, continuation));
                return;
            }
            // Any actionId other than 2, 4, 5 and 7 lands here.
            default: {
                // Save the own credentials; the panel tests them first.
                String login = StringsKt.trim((CharSequence) owner.acctLoginEt.getText().toString()).toString();
                // The password is taken as typed, without trimming, unlike the login.
                String password = owner.acctPassEt.getText().toString();
                if (login.length() == 0 || password.length() == 0) {
                    owner.acctFormStatusTv.setTextColor(ContextCompat.getColor(owner.requireContext(), R.color.cError));
                    owner.acctFormStatusTv.setText("Isi login dan password proxy.");
                    return;
                }
                int checked = owner.acctProtoRg.getCheckedRadioButtonId();
                // When neither http nor https is checked, including when nothing is selected, the
                // protocol is socks5.
                String proto = checked == R.id.acctProtoHttp ? "http" : checked == R.id.acctProtoHttps ? "https" : "socks5";
                // saveOwnProxy turns the button back on when it finishes, but only if the fragment
                // is still attached.
                owner.acctSaveBtn.setEnabled(false);
                owner.acctFormStatusTv.setTextColor(ContextCompat.getColor(owner.requireContext(), R.color.dp_text_muted));
                owner.acctFormStatusTv.setText("Menyimpan & mengetes kredensial…");
                BuildersKt.launch(scope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> OwnProxyCoroutineKt.saveOwnProxy(owner, login, password, proto, continuation));
                return;
            }
        }
    }
}
