package app.security;

public final class DialogDismisser extends com.norvirex.rdna.CleanupReceiverBase {
    public final ActionDialog dialog;


    public DialogDismisser(ActionDialog actionDialog) {
        this.dialog = actionDialog;
    }

    @Override
    public final void onCleanup() {
        // Dismisses only while showing, so a call after the dialog has closed does nothing.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
