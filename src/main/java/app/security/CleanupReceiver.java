/*
 * Broadcast receiver that, on the cleanup action, has its owner unregister a receiver and then run
 * its cleanup callback; intents with any other action are ignored.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvirex.rdna.CleanupReceiverBase;

public final class CleanupReceiver extends BroadcastReceiver {

    /**
     * Owner supplied at construction, which receives both the unregister call and the cleanup
     * callback.
     */
    public final CleanupReceiverBase cleaner;

    public CleanupReceiver(final CleanupReceiverBase cleaner)
    {
        this.cleaner = cleaner;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if(intent.getAction().equals("com.norvirex.rdna.cleanup")) {
            final int reason = intent.getIntExtra("CleanUpReason", 0);
            final LogLevel logLevel = LogLevel.LOG_I;
            cleaner.unregisterReceiver2();
            cleaner.onCleanup();
        } else {
            final LogLevel logLevel = LogLevel.LOG_I;
        }
    }
}
