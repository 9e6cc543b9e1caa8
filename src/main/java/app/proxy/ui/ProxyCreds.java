/*
 * Proxy endpoint made of a host IP, a port, a username and a password, compared by value over all
 * four.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ProxyCreds {
    public final String hostIp;
    public final int port;
    public final String user;
    public final String pass;

    public ProxyCreds(String str, int i, String str2, String str3) {
        // hostIp, user and pass are rejected when null, so hashCode and toString can use them
        // directly. The port is stored without any range check.
        Intrinsics.checkNotNullParameter(str, "hostIp");
        Intrinsics.checkNotNullParameter(str2, "user");
        Intrinsics.checkNotNullParameter(str3, "pass");
        this.hostIp = str;
        this.port = i;
        this.user = str2;
        this.pass = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyCreds)) {
            return false;
        }
        ProxyCreds proxyCreds = (ProxyCreds) obj;
        if (Intrinsics.areEqual(this.hostIp, proxyCreds.hostIp) && this.port == proxyCreds.port && Intrinsics.areEqual(this.user, proxyCreds.user) && Intrinsics.areEqual(this.pass, proxyCreds.pass)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The hash combines hostIp times 31 plus port, multiplied by 31, then user through
        // combineHash, with pass's hash added last.
        return this.pass.hashCode() + StringUtils.combineHash(this.user, (Integer.hashCode(this.port) + (this.hostIp.hashCode() * 31)) * 31, 31);
    }

    public final String toString() {
        return "ProxyCreds(hostIp=" + this.hostIp + ", port=" + this.port + ", user=" + this.user + ", pass=" + this.pass + ")";
    }
}
