/*
 * Scan event for a port that failed, with its error text.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Fail extends ScanEvent {
    public final String error;
    public final int port;

    /**
     * The constructor takes the error before the port, the reverse of the field order used by
     * equals and toString.
     */
    public Fail(String str, int i) {
        this.port = i;
        this.error = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Fail)) {
            return false;
        }
        Fail fail = (Fail) obj;
        if (this.port != fail.port || !Intrinsics.areEqual(this.error, fail.error)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // For example, port 8080 gives 8080*31 = 250480 plus the error's hash.
        return this.error.hashCode() + (Integer.hashCode(this.port) * 31);
    }

    public final String toString() {
        return "Fail(port=" + this.port + ", error=" + this.error + ")";
    }
}
