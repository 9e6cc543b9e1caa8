package app.proxy.ui;

public final class Error extends ScanEvent {
    public final String message;

    public Error(String str) {
        e1.f_2.e(str, "message");
        this.message = str;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Error)) {
            return false;
        }
        if (!e1.f_2.a(this.message, ((Error) obj).message)) {
            return false;
        }
        return true;
    }

    /**
     * Equality and hash rest on message alone.
     */
    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("Error(message="), this.message, ")");
    }
}
