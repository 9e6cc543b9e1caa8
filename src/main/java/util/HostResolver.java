package util;

import app.proxy.ui.ScannedProxy;

import java.io.Closeable;
import java.net.InetAddress;

/** Small helpers around hosts, proxy URLs and closing responses. */
public final class HostResolver {
    private HostResolver() {
    }

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Closes closeable; a failure while closing is added to cause instead of hiding it. */
    public static void closeResponse(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    public static String normalizeHost(String host) {
        return host.trim();
    }

    /** Reads socks5://user:pass@host:port; null when any part is missing. */
    public static ScannedProxy parseUrl(String url) {
        try {
            int scheme = url.indexOf("://");
            String rest = scheme < 0 ? url : url.substring(scheme + 3);
            int at = rest.lastIndexOf('@');
            if (at < 0) {
                return null;
            }
            String userInfo = rest.substring(0, at);
            String hostPort = rest.substring(at + 1);
            int colon = userInfo.indexOf(':');
            int portColon = hostPort.lastIndexOf(':');
            if (colon < 0 || portColon < 0) {
                return null;
            }
            String host = hostPort.substring(0, portColon);
            int port = Integer.parseInt(hostPort.substring(portColon + 1));
            return new ScannedProxy(host, port, userInfo.substring(0, colon), userInfo.substring(colon + 1));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The host's address as text, or the host itself when it cannot be resolved. */
    public static String resolve(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }
}
