package app.proxy.ui;

/**
 * A failed change-password outcome. equals and hashCode use only the message, which must be
 * non-null.
 */
public final class Failure extends ChangePasswordResult {
    public final String message;

    public Failure(String message) {
        e1.f_2.e(message, "message");
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof Failure) && e1.f_2.a(this.message, ((Failure) obj).message));
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return DataClassSupport.appendAndClose(new StringBuilder("Failure(message="), this.message, ")");
    }
}
