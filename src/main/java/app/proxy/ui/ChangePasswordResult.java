package app.proxy.ui;

/**
 * The outcome of a change-password request: PasswordChanged (changed), Failure (the message to show)
 * or SessionEnded (changed, and the panel ended the session).
 */
public abstract class ChangePasswordResult {
}
