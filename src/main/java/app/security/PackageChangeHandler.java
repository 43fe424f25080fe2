package app.security;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler that registers a receiver for package added/removed broadcasts.
 */
public abstract class PackageChangeHandler extends Handler {
	public ScanListener listener;
	public boolean registered = false;
	public final Context context;
	public final PackageChangeReceiver receiver;
	public final IntentFilter intentFilter;

	/**
	 * The "package" data scheme is required because package broadcasts carry a package: URI.
	 * Without it the filter would not match them.
	 */
	public PackageChangeHandler(Looper looper, Context context) {
		super(looper);
		this.context = context;
		this.receiver = new PackageChangeReceiver(this);
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		this.intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		this.intentFilter.addDataScheme("package");
	}

	/**
	 * The listener is stored before registering, so a broadcast arriving right away finds it.
	 */
	public final void register(ScanListener scanListener) {
		this.listener = scanListener;
		this.registered = true;
		this.context.registerReceiver(this.receiver, this.intentFilter);
	}
}
