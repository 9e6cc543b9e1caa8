/*
 * Scan event wrapping one ScanResult. Equality and hash delegate to the wrapped result.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Result extends ScanEvent {
    public final ScanResult result;

    public Result(ScanResult scanResult) {
        this.result = scanResult;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Result)) {
            return false;
        }
        // Two Result events are equal exactly when their wrapped ScanResult values are equal.
        if (!Intrinsics.areEqual(this.result, ((Result) obj).result)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.result.hashCode();
    }

    public final String toString() {
        return "Result(result=" + this.result + ")";
    }
}
