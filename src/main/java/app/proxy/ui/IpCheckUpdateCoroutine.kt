/*
 * Fills the IP check card with the IP and location the device appears to have: looked up directly
 * when isRefresh is false, or through the active proxy credentials when it is true. After each
 * wait it returns early if the fragment is no longer attached. It also drops the result when the
 * VPN running state no longer matches the requested mode. On success it rebuilds ipCheckBox with
 * label and value rows and fades it in; on failure it resets autoScanDone and shows a hint.
 */
package app.proxy.ui

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import id.norvoto.proxy.ProxyVpnService
import id.norvoto.proxy.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProxyFragment.runIpCheckUpdate(
    isRefresh: Boolean,
    forceRefresh: Boolean,
    proxyHost: String
) {
    val info: IpInfo?

    if (!isRefresh) {
        ipCheckStatusTv.text = getString(R.string.ip_check_loading)
        ipCheckRefreshBtn.isEnabled = false
        info = fetchDirectIpInfo()
    } else {
        // A null result from ProxyConfigResolver means no proxy credentials are active yet, so the
        // card shows a waiting message instead of an error.
        val creds = withContext(Dispatchers.IO, ProxyConfigResolver(this, forceRefresh, proxyHost, null) as suspend CoroutineScope.() -> ProxyCreds?)
        if (!isAttachedAndAlive()) return
        if (creds == null) {
            // autoScanDone is set to false on every path that ends without showing a result.
            autoScanDone = false
            ipCheckLabelTv.text = ""
            ipCheckStatusTv.text = "Menunggu info proxy aktif\u2026"
            return
        }
        ipCheckStatusTv.text = getString(R.string.ip_check_loading)
        ipCheckRefreshBtn.isEnabled = false
        info = fetchProxyInfo(creds)
    }

    if (!isAttachedAndAlive()) return
    // The lookup can outlast a VPN start or stop. For example, a direct lookup (isRefresh false)
    // that finishes after the VPN came up would show the wrong IP, so its result is discarded.
    if (ProxyVpnService.isRunning != isRefresh) {
        autoScanDone = false
        return
    }

    ipCheckRefreshBtn.isEnabled = true

    if (info != null) {
        // Only non-null results are stored, so a failed lookup keeps the previously cached value.
        SessionCookieJar.lastIpInfo = info
        ipCheckBox.removeAllViews()
        val ctx = requireContext()
        val ipTv = TextView(ctx).apply {
            text = info.ip
            textSize = 20f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setTextColor(Color.WHITE)
        }
        ipCheckBox.addView(ipTv)
        // Name Indonesia with code ID gives "Indonesia (ID)", a code alone gives "ID", and neither
        // gives an empty string rather than a dash.
        val flag = info.country.ifEmpty { null }
        val cc = info.countryCode.ifEmpty { null }.let { code ->
            if (code != null && info.country.isNotEmpty()) "($code)" else code
        }
        val country = listOfNotNull(flag, cc).joinToString(" ")
        val location = listOfNotNull(info.city.ifEmpty { null }, info.region.ifEmpty { null })
            .joinToString(", ").ifEmpty { "\u2014" }
        val rows = listOf(
            "Negara" to country,
            "Kota" to location,
            "ISP" to info.isp.ifEmpty { "\u2014" },
            "ASN" to info.asn.ifEmpty { "\u2014" },
            "Zona waktu" to info.timezone.ifEmpty { "\u2014" }
        )
        rows.forEach { (label, value) ->
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 6 }
            }
            row.addView(TextView(ctx).apply {
                text = label
                textSize = 13f
                setTextColor(Color.parseColor("#9CA3AF"))
                // Weights 1 and 2 give labels one third of the row width and values two thirds.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
            row.addView(TextView(ctx).apply {
                text = value
                textSize = 13f
                setTextColor(Color.WHITE)
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
            })
            ipCheckBox.addView(row)
        }
        ipCheckLabelTv.text = if (ProxyVpnService.isRunning) {
            getString(R.string.ip_check_status_on)
        } else {
            getString(R.string.ip_check_status_off)
        }
        ipCheckStatusTv.text = ""
        // The card starts 8 dp lower and fully transparent, then slides up and fades in over 220
        // ms; density converts dp to pixels.
        val density = resources.displayMetrics.density
        ipCheckBox.alpha = 0f
        ipCheckBox.translationY = 8 * density
        ipCheckBox.animate().alpha(1f).translationY(0f).setDuration(220).start()
        updateActiveTable()
    } else {
        autoScanDone = false
        ipCheckStatusTv.text = if (isRefresh) {
            "Gagal cek IP \u2014 periksa koneksi / akun proxy, lalu tekan Refresh."
        } else {
            "Gagal cek IP \u2014 periksa koneksi internet HP, lalu tekan Refresh."
        }
    }
}
