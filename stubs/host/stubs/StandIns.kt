// Not a stand-in itself: starts PanelServer, SocksGateway and IpLookup on 127.0.0.1, points the app
// at them (`norvoto.baseUrl`, `norvoto.ipApiHost`, read by Secrets) and makes the JVM trust IpLookup.
package stubs

import java.io.File
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object StandIns {
    lateinit var lookup: IpLookup; private set
    lateinit var gateway: SocksGateway; private set
    lateinit var panel: PanelServer; private set

    val panelPort get() = panel.port
    val rotatingPort get() = gateway.rotatingPort
    val stickyMin get() = gateway.stickyMin
    val stickyMax get() = gateway.stickyMax
    val refusedPorts get() = gateway.refusedPorts
    val lookupPort get() = lookup.plainPort
    val tlsPort get() = lookup.tlsPort
    val baseUrl get() = "http://127.0.0.1:$panelPort"
    val ipApiHost get() = "127.0.0.1:$tlsPort"

    /** Starts all once (later calls only set the properties again); call it before any OkHttp client is built. */
    @JvmStatic @Synchronized fun start(): StandIns {
        if (!::panel.isInitialized) {
            val data = parseJson(File(System.getProperty("norvoto.panelData", "stubs/host/panel-data.json")).readText()) as Map<*, *>
            val logins = (data["users"] as List<*>).flatMap { (it as Map<*, *>)["accounts"] as List<*> } + data["gateway_logins"] as List<*>
            lookup = IpLookup()
            trust(lookup.cert.certificate)
            gateway = SocksGateway(logins.associate { (it as Map<*, *>)["login"] as String to it["password"] as String },
                lookup.plainPort, data["sticky_port_count"] as Int, (data["refused_sticky_offsets"] as List<*>).map { it as Int })
            panel = PanelServer(data, gateway)
        }
        System.setProperty("norvoto.baseUrl", baseUrl)
        System.setProperty("norvoto.ipApiHost", ipApiHost)
        return this
    }

    /** Panel users back to the data file, sessions dropped. */
    @JvmStatic fun reset() = start().panel.reset()

    /** The trust store in use (else the JDK's) plus [cert], as javax.net.ssl.trustStore and default SSLContext. */
    private fun trust(cert: X509Certificate) {
        val ks = KeyStore.getInstance("PKCS12")
        val old = File(System.getProperty("javax.net.ssl.trustStore") ?: (System.getProperty("java.home") + "/lib/security/cacerts"))
        try {
            old.inputStream().use { ks.load(it, (System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit").toCharArray()) }
        } catch (e: Exception) {
            ks.load(null, null)
        }
        ks.setCertificateEntry("norvoto-stand-in-$tlsPort", cert)
        val file = File.createTempFile("norvoto-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { ks.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }
        SSLContext.setDefault(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) })
    }
}
