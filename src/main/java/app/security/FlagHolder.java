/*
 * Mutable boolean holder whose flag starts false until set.
 */
package app.security;

public final class FlagHolder {
    public boolean enabled;

    public FlagHolder() {
        this.enabled = false;
    }
}
