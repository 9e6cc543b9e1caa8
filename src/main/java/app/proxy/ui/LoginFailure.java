package app.proxy.ui;

/**
 * A failed login, with the message to show.
 */
public final class LoginFailure {
    public final String message;

    public LoginFailure(String message) {
        this.message = message;
    }
}
