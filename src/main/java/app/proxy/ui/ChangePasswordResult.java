package app.proxy.ui;

/**
 * The outcome of a change-password request: Loading (changed), Failure (the message to show) or
 * Idle (changed, and the panel ended the session).
 */
public abstract class ChangePasswordResult {
}
