/*
 * Scan event carrying a status message. Equality and hash depend only on that message.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Status extends ScanEvent {
    public final String message;

    public Status(String str) {
        this.message = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((Status) obj).message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("Status(message="), this.message, ")");
    }
}
