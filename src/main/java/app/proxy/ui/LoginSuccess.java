package app.proxy.ui;

/**
 * A single shared instance for a successful login.
 */
public final class LoginSuccess {
    public static final LoginSuccess INSTANCE = new LoginSuccess();
}
