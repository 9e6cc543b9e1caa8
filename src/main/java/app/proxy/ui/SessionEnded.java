package app.proxy.ui;

/**
 * A single shared instance for a changed password after which the panel ended the session.
 */
public final class SessionEnded extends ChangePasswordResult {
    public static final SessionEnded INSTANCE = new SessionEnded();
}
