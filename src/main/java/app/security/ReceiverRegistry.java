/*
 * Process-wide registry that registers broadcast receivers on the application context and keeps
 * each registered receiver in a list. It also provides a broadcast helper. On API 33 and later,
 * receivers are registered as not exported and outgoing broadcasts are limited to this app's
 * package, so the two halves match each other.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

public final class ReceiverRegistry {
    public static volatile ReceiverRegistry instance;
    public final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();

    public static ReceiverRegistry getInstance() {
        // Double-checked locking: the volatile field is read once without the lock, and again
        // inside the lock, so only one instance is created even when threads race on first use.
        ReceiverRegistry receiverRegistry = instance;
        if (receiverRegistry == null) {
            synchronized (ReceiverRegistry.class) {
                receiverRegistry = instance;
                if (receiverRegistry == null) {
                    receiverRegistry = new ReceiverRegistry();
                    instance = receiverRegistry;
                }
            }
        }
        return receiverRegistry;
    }

    public final void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // A null receiver is ignored. A receiver passed twice is added to the list twice.
        if (broadcastReceiver != null) {
            this.receivers.add(broadcastReceiver);
            if (Build.VERSION.SDK_INT >= 33) {
                // 4 = Context.RECEIVER_NOT_EXPORTED
                context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter, 4);
            } else {
                context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
            }
            // Remains of a stripped log statement.
            LogLevel level = LogLevel.LOG_I;
            // The size result is discarded, so this line has no effect.
            this.receivers.size();
        }
    }

    public static void sendBroadcastIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Setting the package limits delivery to receivers inside this app, which includes the
            // not-exported receivers registered above. Before API 33 the intent is sent unchanged.
            intent.setPackage(context.getPackageName());
            context.getApplicationContext().sendBroadcast(intent);
            return;
        }
        context.getApplicationContext().sendBroadcast(intent);
    }
}
