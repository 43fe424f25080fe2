package app.security;

import com.norvirex.rdna.PatternLockDialog;

/**
 * Listens to the pattern grid of a pattern-lock dialog and hands each finished pattern to it.
 */
public final class ScanHolder {
    public final PatternLockDialog dialog;

    public ScanHolder(PatternLockDialog dialog) {
        this.dialog = dialog;
    }

    public final void onPatternDetected(String pattern) {
        dialog.submitPattern(pattern);
    }
}
