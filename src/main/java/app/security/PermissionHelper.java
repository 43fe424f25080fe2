/*
 * Returns the context's own permission check result, PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package app.security;

import android.content.Context;

public abstract class PermissionHelper {
	public static int checkPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
