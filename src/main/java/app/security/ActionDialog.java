/*
 * Builds a pattern-lock dialog from one ContextHolder: the holder's context, retry count, tag and
 * operation mode become the dialog's context, attemptsLeft, username and opMode. Its dismiss and
 * cancel events go to listener objects that hold this dialog.
 */
package app.security;

import com.norvirex.rdna.PatternLockDialog;

/**
 * Dialog whose context and settings are taken from a {@link ContextHolder}.
 */
public final class ActionDialog extends PatternLockDialog {

    public final DialogDismisser binder;

    public ActionDialog(ContextHolder holder) {
        super(ContextHolder.getContext(holder));
        // binder is created with this dialog before the inherited fields below are assigned.
        binder = new DialogDismisser(this);
        this.context = ContextHolder.getContext(holder);
        this.attemptsLeft = ContextHolder.getRetryCount(holder);
        this.username = ContextHolder.getTag(holder);
        this.opMode = ContextHolder.getOpMode(holder);
        this.setOnDismissListener(new DialogDismissListener(this));
        this.setOnCancelListener(new DialogCancelListener(this));

    }
}
