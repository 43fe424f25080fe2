/*
 * Each click on the attached view calls cancelPattern on the held PatternLockDialog, with no check
 * of which view was clicked.
 */
package app.security;

import android.view.View;

import com.norvirex.rdna.PatternLockDialog;

/**
 * Click listener that forwards clicks to its PatternLockDialog.
 */
public final class DialogClickListener implements View.OnClickListener {
    
    public final PatternLockDialog dialog;

    public DialogClickListener(PatternLockDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cancelPattern();
    }
}
