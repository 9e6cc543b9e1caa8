/*
 * Scan event with the number of items done so far out of the total.
 */
package app.proxy.ui;

public final class Progress extends ScanEvent {
    public final int done;
    public final int total;

    public Progress(int i, int i2) {
        this.done = i;
        this.total = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Progress)) {
            return false;
        }
        Progress progress = (Progress) obj;
        if (this.done != progress.done || this.total != progress.total) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // For example, done=5 and total=20 give 5*31 + 20 = 175.
        return Integer.hashCode(this.total) + (Integer.hashCode(this.done) * 31);
    }

    public final String toString() {
        return "Progress(done=" + this.done + ", total=" + this.total + ")";
    }
}
