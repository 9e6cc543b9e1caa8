/*
 * Holds a full set of proxy connection settings: user and source, account name, login credentials
 * and host, SOCKS5 and HTTP rotating ports, a sticky port range, four flags and the protocol. A
 * trailing bit mask in the constructor can replace two arguments with defaults. equals, hashCode
 * and toString each cover all fifteen fields in the same order.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ProxyConfig {
    public final String accountName;
    public final boolean allowAdminProxy;
    public final String host;
    public final int httpRotatingPort;
    public final boolean isAdmin;
    public final String login;
    public final boolean needsOwnProxy;
    public final boolean ownProxySet;
    public final String password;
    public final String proto;
    public final String source;
    public final int socks5RotatingPort;
    public final int stickyPortMax;
    public final int stickyPortMin;
    public final String user;

    /**
     * Arguments map in order to user, source, accountName, login, password, host,
     * socks5RotatingPort, httpRotatingPort, stickyPortMin, stickyPortMax, allowAdminProxy,
     * ownProxySet, isAdmin, needsOwnProxy and proto. Bit 0x4000 discards str7 for "socks5", and
     * bit 0x2000 discards z4 for false. For example, mask 0x6000 gives proto "socks5" and
     * needsOwnProxy false whatever was passed, while mask 0 keeps both arguments.
     */
    public ProxyConfig(String str, String str2, String str3, String str4, String str5, String str6, int i, int i2, int i3, int i4, boolean z, boolean z2, boolean z3, boolean z4, String str7, int mask) {
        // Bits of mask select the default values for proto and needsOwnProxy
        String proto = (mask & 0x4000) != 0 ? "socks5" : str7;
        // The check runs after the mask is applied, so a null str7 passes only when bit 0x4000 is
        // set.
        Intrinsics.checkNotNullParameter(proto, "proto");
        boolean needsOwnProxy = (mask & 0x2000) != 0 ? false : z4;
        this.user = str;
        this.source = str2;
        this.accountName = str3;
        this.login = str4;
        this.password = str5;
        this.host = str6;
        this.socks5RotatingPort = i;
        this.httpRotatingPort = i2;
        this.stickyPortMin = i3;
        this.stickyPortMax = i4;
        this.allowAdminProxy = z;
        this.ownProxySet = z2;
        this.isAdmin = z3;
        // needsOwnProxy and proto take the masked locals, not the raw z4 and str7.
        this.needsOwnProxy = needsOwnProxy;
        this.proto = proto;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProxyConfig)) {
            return false;
        }
        ProxyConfig proxyConfig = (ProxyConfig) obj;
        // Each of the fifteen fields must match. Strings use null-tolerant comparison, and ints
        // and booleans use ==.
        if (!Intrinsics.areEqual(this.user, proxyConfig.user) || !Intrinsics.areEqual(this.source, proxyConfig.source) || !Intrinsics.areEqual(this.accountName, proxyConfig.accountName) || !Intrinsics.areEqual(this.login, proxyConfig.login) || !Intrinsics.areEqual(this.password, proxyConfig.password) || !Intrinsics.areEqual(this.host, proxyConfig.host) || this.socks5RotatingPort != proxyConfig.socks5RotatingPort || this.httpRotatingPort != proxyConfig.httpRotatingPort || this.stickyPortMin != proxyConfig.stickyPortMin || this.stickyPortMax != proxyConfig.stickyPortMax || this.allowAdminProxy != proxyConfig.allowAdminProxy || this.ownProxySet != proxyConfig.ownProxySet || this.isAdmin != proxyConfig.isAdmin || this.needsOwnProxy != proxyConfig.needsOwnProxy || !Intrinsics.areEqual(this.proto, proxyConfig.proto)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The string fields are folded from user times 31 through source, accountName, login,
        // password and host with combineHash. Each later line adds one int or boolean hash and
        // multiplies by 31, and proto's hash is added last without a multiply. This is the same
        // order equals uses.
        int hash = StringUtils.combineHash(this.host, StringUtils.combineHash(this.password, StringUtils.combineHash(this.login, StringUtils.combineHash(this.accountName, StringUtils.combineHash(this.source, this.user.hashCode() * 31, 31), 31), 31), 31), 31);
        hash = (Integer.hashCode(this.socks5RotatingPort) + hash) * 31;
        hash = (Integer.hashCode(this.httpRotatingPort) + hash) * 31;
        hash = (Integer.hashCode(this.stickyPortMin) + hash) * 31;
        hash = (Integer.hashCode(this.stickyPortMax) + hash) * 31;
        // Boolean fields contribute 1231 for true and 1237 for false.
        hash = (Boolean.hashCode(this.allowAdminProxy) + hash) * 31;
        hash = (Boolean.hashCode(this.ownProxySet) + hash) * 31;
        hash = (Boolean.hashCode(this.isAdmin) + hash) * 31;
        hash = (Boolean.hashCode(this.needsOwnProxy) + hash) * 31;
        return this.proto.hashCode() + hash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ProxyConfig(user=");
        sb.append(this.user);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", accountName=");
        sb.append(this.accountName);
        sb.append(", login=");
        sb.append(this.login);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", socks5RotatingPort=");
        sb.append(this.socks5RotatingPort);
        sb.append(", httpRotatingPort=");
        sb.append(this.httpRotatingPort);
        sb.append(", stickyPortMin=");
        sb.append(this.stickyPortMin);
        sb.append(", stickyPortMax=");
        sb.append(this.stickyPortMax);
        sb.append(", allowAdminProxy=");
        sb.append(this.allowAdminProxy);
        sb.append(", ownProxySet=");
        sb.append(this.ownProxySet);
        sb.append(", isAdmin=");
        sb.append(this.isAdmin);
        sb.append(", needsOwnProxy=");
        sb.append(this.needsOwnProxy);
        sb.append(", proto=");
        return StringUtils.appendAndBuild(sb, this.proto, ")");
    }
}
