package app.proxy.ui;

/**
 * A single shared instance for a changed password.
 */
public final class PasswordChanged extends ChangePasswordResult {
    public static final PasswordChanged INSTANCE = new PasswordChanged();
}
