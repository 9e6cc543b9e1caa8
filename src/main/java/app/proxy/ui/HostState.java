/*
 * Three states for a host: alive, dead or unknown.
 */
package app.proxy.ui;

public enum HostState {
    ALIVE,
    DEAD,
    UNKNOWN
}
