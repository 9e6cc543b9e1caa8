/*
 * Immutable value holding one scanned proxy's address and credentials, with equality and hashing
 * over all four fields.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

// proxy hasil scan: host, port, username, password.
public final class ScannedProxy {
    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ScannedProxy(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScannedProxy)) {
            return false;
        }
        ScannedProxy other = (ScannedProxy) o;
        // Intrinsics.areEqual compares null-safely, so two null values count as equal.
        if (!Intrinsics.areEqual(this.host, other.host)) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        if (!Intrinsics.areEqual(username, other.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(password, other.password)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order with multiplier 31. Integer.hashCode(port) is
        // just the port, and the password's hash is added last without a further multiply.
        int hash = host.hashCode() * 31;
        int hash1 = (Integer.hashCode(port) + hash) * 31;
        int hash2 = StringUtils.combineHash(username, hash1, 31);
        return this.password.hashCode() + hash2;
    }

    @Override
    public final String toString() {
        // toString prints all four fields as plain text, the password included.
        return "ScannedProxy(host=" + host + ", port=" + port + ", username=" + username + ", password=" + password + ")";
    }
}
