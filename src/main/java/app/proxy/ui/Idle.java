package app.proxy.ui;

/**
 * A single shared instance for the idle state.
 */
public final class Idle extends ChangePasswordResult {
    public static final Idle INSTANCE = new Idle();
}
