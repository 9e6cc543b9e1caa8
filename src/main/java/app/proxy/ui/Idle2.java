package app.proxy.ui;

/**
 * A single shared instance for a successful login.
 */
public final class Idle2 {
    public static final Idle2 INSTANCE = new Idle2();
}
