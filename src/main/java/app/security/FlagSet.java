/*
 * Mutable holder for four device-state flags, all false until a caller sets them.
 */
package app.security;

public final class FlagSet {
    public boolean rooted;
    public boolean hooked;
    public boolean emulated;
    public boolean debugged;

    public FlagSet() {
        this.rooted = false;
        this.hooked = false;
        this.emulated = false;
        this.debugged = false;
    }
}
