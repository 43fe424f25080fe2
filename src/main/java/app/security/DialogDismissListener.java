/*
 * Dismissing the host dialog unregisters the receiver held by its binder, through
 * unregisterReceiver2.
 */
package app.security;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final ActionDialog host;

	public DialogDismissListener(ActionDialog dialog) {
		super();
		host = dialog;
	}

	@Override
	public final void onDismiss(final DialogInterface dialog) {
		host.binder.unregisterReceiver2();
	}
}
