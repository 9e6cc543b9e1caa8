/*
 * Scan event with the final counts of successful and failed items against the total.
 */
package app.proxy.ui;

public final class Done extends ScanEvent {
    public final int fail;
    public final int ok;
    public final int total;

    public Done(int i, int i2, int i3) {
        this.ok = i;
        this.fail = i2;
        this.total = i3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Done)) {
            return false;
        }
        Done done = (Done) obj;
        if (this.ok != done.ok || this.fail != done.fail || this.total != done.total) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Each Integer.hashCode returns the value itself. For example, ok=2, fail=1, total=3 gives
        // (1 + 2*31)*31 + 3 = 1956.
        return Integer.hashCode(this.total) + ((Integer.hashCode(this.fail) + (Integer.hashCode(this.ok) * 31)) * 31);
    }

    public final String toString() {
        return "Done(ok=" + this.ok + ", fail=" + this.fail + ", total=" + this.total + ")";
    }
}
