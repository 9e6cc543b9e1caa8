package app.proxy.ui;

/**
 * A single shared instance marking a change-password request in progress.
 */
public final class Loading extends ChangePasswordResult {
    public static final Loading INSTANCE = new Loading();
}
