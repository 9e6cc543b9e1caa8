package app.proxy.ui;

/**
 * A failed login, with the message to show.
 */
public final class Failure2 {
    public final String message;

    public Failure2(String message) {
        this.message = message;
    }
}
