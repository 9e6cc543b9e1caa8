/*
 * Scan event carrying a single label string, compared by value.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Combo extends ScanEvent {
    public final String label;

    public Combo(String str) {
        this.label = str;
    }

    /**
     * Two Combo instances are equal only when their labels match under the null-tolerant
     * Intrinsics.areEqual comparison.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Combo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, ((Combo) obj).label)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.label.hashCode();
    }

    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("Combo(label="), this.label, ")");
    }
}
