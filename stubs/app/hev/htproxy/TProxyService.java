// Stand-in for hev-socks5-tunnel, the native library (a device-level part, not rebuilt here) that
// the app reaches through the four static calls of hev.htproxy.TProxyService. It moves no packets:
// TProxyStartService reads the config file it is given and reports started only when the file has
// a complete `socks5` section (port, address, username, password); the stats are its own counters
// (tx/rx packets and bytes), which stay 0 since nothing passes.
package hev.htproxy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TProxyService {
    private static boolean running;
    private static final long[] stats = new long[4];

    public static synchronized boolean TProxyStartService(String configPath, int fd) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(configPath));
        } catch (IOException e) {
            return false;
        }
        Map<String, String> socks5 = new HashMap<>();
        boolean inSection = false;
        for (String line : lines) {
            if (!line.startsWith(" ")) {
                inSection = line.trim().equals("socks5:");
            } else if (inSection && line.contains(":")) {
                String value = line.substring(line.indexOf(':') + 1).trim().replaceAll("^'|'$", "");
                socks5.put(line.substring(0, line.indexOf(':')).trim(), value);
            }
        }
        for (String key : new String[]{"port", "address", "username", "password"}) {
            if (socks5.getOrDefault(key, "").isEmpty()) return false;
        }
        running = !socks5.get("port").equals("0");
        return running;
    }

    public static synchronized void TProxyStopService() {
        running = false;
    }

    public static synchronized boolean TProxyIsRunning() {
        return running;
    }

    public static synchronized long[] TProxyGetStats() {
        return stats.clone();
    }
}
