/*
 * Cancelling the host dialog unregisters the receiver held by its binder, through
 * unregisterReceiver2.
 */
package app.security;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final ActionDialog host;

	public DialogCancelListener(ActionDialog dialog) {
		super();
		host = dialog;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		host.binder.unregisterReceiver2();
	}
}
