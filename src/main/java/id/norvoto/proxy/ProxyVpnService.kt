package id.norvoto.proxy

import util.HostResolver
import app.proxy.ui.SessionCookieJar
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import hev.htproxy.TProxyService
import java.io.File
import java.io.IOException

/**
 * Foreground VPN service that tunnels all device traffic through a SOCKS5
 * proxy endpoint, using the hev-socks5-tunnel native library.
 *
 * Protection:
 *   - Refuses to run if SignatureCheck.isSignatureOk() fails
 *   - This app's own process is excluded from the tunnel via
 *     addDisallowedApplication(packageName), so the tunnel's own
 *     SOCKS5 traffic doesn't loop back through the TUN it creates
 */
class ProxyVpnService : VpnService() {

    companion object {
        const val ACTION_CONNECT    = "id.norvoto.proxy.CONNECT"
        const val ACTION_DISCONNECT = "id.norvoto.proxy.DISCONNECT"
        const val ACTION_STATUS     = "id.norvoto.proxy.STATUS"

        const val EXTRA_HOST     = "host"
        const val EXTRA_PORT     = "port"
        const val EXTRA_USERNAME = "username"
        const val EXTRA_PASSWORD = "password"
        const val EXTRA_COUNTRY  = "country"

        const val EXTRA_RUNNING = "running"
        const val EXTRA_ERROR   = "error"

        private const val CHANNEL_ID  = "proxy"
        private const val NOTIF_ID    = 1

        @Volatile var isRunning: Boolean = false
            private set
    }

    private var tunFd: ParcelFileDescriptor? = null

    // Single monotonic counter, incremented on BOTH startTunnel and
    // stopTunnel. Background thread captures its value on entry and bails
    // if it no longer matches — meaning a DISCONNECT (or a newer CONNECT)
    // superseded it.
    @Volatile private var startSeq = 0

    private fun broadcast(running: Boolean, error: String? = null) {
        val intent = Intent(ACTION_STATUS).setPackage(packageName)
            .putExtra(EXTRA_RUNNING, running)
        if (error != null) intent.putExtra(EXTRA_ERROR, error)
        sendBroadcast(intent)
    }

    private fun buildHevConfig(host: String, port: Int, user: String, pass: String): String {
        // Single-quoted YAML scalar; embedded single quotes are doubled
        fun q(s: String) = "'" + s.replace("'", "''") + "'"
        return buildString {
            append("misc:\n")
            append("  task-stack-size: 86016\n")
            append("tunnel:\n")
            append("  mtu: 1500\n")
            // This must match the address given to addAddress in startTunnelResolved.
            append("  ipv4: 198.18.0.1\n")
            append("  icmp: 'reply'\n")
            append("socks5:\n")
            append("  port: ").append(port).append('\n')
            append("  address: ").append(q(host)).append('\n')
            append("  udp: 'udp'\n")
            append("  username: ").append(q(user)).append('\n')
            append("  password: ").append(q(pass)).append('\n')
            append("mapdns:\n")
            // This must match addDnsServer so that DNS sent into the tunnel reaches the mapped
            // resolver.
            append("  address: 198.18.0.2\n")
            append("  port: 53\n")
            append("  network: 198.19.0.0\n")
            append("  netmask: 255.255.0.0\n")
            append("  cache-size: 10000\n")
        }
    }

    private fun startForegroundNotification() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW)
        )

        val launch = PendingIntent.getActivity(this, 0,
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE)

        val notif: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_text))
            .setSmallIcon(R.drawable.ic_notif)
            .setOngoing(true)
            .setContentIntent(launch)
            .build()

        // From API 34 a foreground service must pass its service type to startForeground.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(NOTIF_ID, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIF_ID, notif)
        }
    }

    private fun startTunnel(intent: Intent) {
        if (isRunning) return

        // Signature check before touching the VPN
        if (!SignatureCheck.INSTANCE.isSignatureOk(this)) {
            broadcast(running = false, error = "Tanda tangan aplikasi tidak cocok — VPN ditolak.")
            stopSelf()
            return
        }

        val host = intent.getStringExtra(EXTRA_HOST) ?: ""
        val port = intent.getIntExtra(EXTRA_PORT, 0)
        val user = intent.getStringExtra(EXTRA_USERNAME) ?: ""
        val pass = intent.getStringExtra(EXTRA_PASSWORD) ?: ""
        val cc   = intent.getStringExtra(EXTRA_COUNTRY)  ?: ""

        if (host.isEmpty() || port <= 0 || user.isEmpty() || pass.isEmpty()) {
            broadcast(running = false, error = "Konfigurasi proxy tidak lengkap.")
            stopSelf()
            return
        }

        val ccLower = cc.trim().lowercase()
        // The country code is appended in lowercase, so alice with " US" becomes alice__cr.us.
        val fullUser = if (ccLower.isEmpty()) user else "${user}__cr.$ccLower"

        // The increment happens before the worker starts. Any later stopTunnel or newer start
        // changes startSeq, and this attempt then abandons itself.
        val mySeq = ++startSeq

        // Go foreground before the tunnel is set up
        startForegroundNotification()

        // Resolve the host and establish the TUN off the main thread
        Thread {
            val ipHost = HostResolver.resolve(host)
            if (mySeq != startSeq) return@Thread // superseded/canceled mid-resolve

            startTunnelResolved(ipHost, port, fullUser, pass, mySeq)
        }.start()
    }

    private fun startTunnelResolved(ipHost: String, port: Int, fullUser: String, pass: String, mySeq: Int) {
        val builder = Builder()
            .setBlocking(false)
            .setMtu(1500)
            .addAddress("198.18.0.1", 32)
            .addRoute("0.0.0.0", 0)
            .addDnsServer("198.18.0.2")
            .setSession("NorvoTo Proxy")

        // Exclude this app's own process so the tunnel's SOCKS5 connection
        // does not loop back through the TUN
        try { builder.addDisallowedApplication(packageName) }
        catch (_: PackageManager.NameNotFoundException) {}

        // establish returns null when the app is not prepared as a VPN or consent was withdrawn.
        // Exceptions are treated the same way.
        val pfd: ParcelFileDescriptor? = try { builder.establish() } catch (_: Exception) { null }
        if (pfd == null) {
            // Only the current attempt reports errors and tears down. A superseded attempt exits
            // silently.
            if (mySeq == startSeq) {
                broadcast(running = false, error = "Gagal membuat antarmuka VPN. Coba lagi.")
                stopTunnel()
                stopSelf()
            }
            return
        }
        // A stop arrived while establishing. The descriptor is closed here because it was never
        // stored in tunFd.
        if (mySeq != startSeq) {
            try { pfd.close() } catch (_: IOException) {}
            return
        }
        tunFd = pfd

        val config = File(cacheDir, "tproxy.conf")
        try { config.writeText(buildHevConfig(ipHost, port, fullUser, pass)) }
        catch (_: IOException) {
            if (mySeq == startSeq) {
                broadcast(running = false, error = "Gagal menulis konfigurasi tunnel.")
                stopTunnel()
                stopSelf()
            }
            return
        }

        var startError: String? = null
        // Success needs both a true start result and a running check. Any Throwable counts as
        // failure, and its message is added to the error text.
        val started = try {
            TProxyService.TProxyStartService(config.absolutePath, pfd.fd) &&
                TProxyService.TProxyIsRunning()
        } catch (e: Throwable) {
            startError = e.message
            false
        }

        if (!started) {
            if (mySeq == startSeq) {
                val detail = startError?.let { " ($it)" } ?: ""
                broadcast(running = false, error = "Tunnel gagal dimulai.".plus(detail))
                stopTunnel()
                stopSelf()
            }
            return
        }
        // The check, the running flag and the broadcast hold the lock that stopTunnel takes, so a
        // disconnect either supersedes this attempt first or tears the tunnel down after it.
        synchronized(this) {
            // The attempt was superseded while the native tunnel was starting. tunFd is already
            // set, so stopTunnel will not return early and will tear the tunnel down.
            if (mySeq != startSeq) {
                stopTunnel()
                return
            }

            isRunning = true
            // Record the time of the successful connect
            SessionCookieJar.lastTime = System.currentTimeMillis()
            broadcast(running = true)
        }
    }

    @Synchronized
    private fun stopTunnel() {
        // This increments even when nothing is running, so an in-flight start that has not yet set
        // tunFd or isRunning still sees the change and abandons itself.
        startSeq++
        if (!isRunning && tunFd == null) return

        try { TProxyService.TProxyStopService() } catch (_: Throwable) {}
        try { tunFd?.close() } catch (_: IOException) {}
        tunFd = null
        isRunning = false

        try { stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Exception) {}

        broadcast(running = false)
    }

    override fun onDestroy() { stopTunnel(); super.onDestroy() }
    override fun onRevoke()  { stopTunnel(); super.onRevoke() }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CONNECT    -> startTunnel(intent!!)
            ACTION_DISCONNECT -> {
                // Tear down off the main thread, then stop the service
                Thread { stopTunnel(); stopSelf() }.start()
                // After an explicit disconnect the system should not restart the service.
                return START_NOT_STICKY
            }
            // A null intent occurs when the system restarts a sticky service. With no tunnel
            // running, there is nothing to keep the service alive for.
            null -> if (!isRunning) stopSelf()
        }
        return START_STICKY
    }
}
