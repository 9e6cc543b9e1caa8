/*
 * Scan event carrying an error message.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Error extends ScanEvent {
    public final String message;

    public Error(String str) {
        // Rejecting null here lets hashCode and toString use the message without a null check.
        Intrinsics.checkNotNullParameter(str, "message");
        this.message = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Error)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, ((Error) obj).message)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("Error(message="), this.message, ")");
    }
}
