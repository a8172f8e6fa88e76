/*
 * Starts the watch service on any broadcast this receiver gets, but only when the "on" flag in the
 * snapsos_watch preferences is true; an exception from starting is swallowed, so onReceive always
 * returns normally.
 */
package qa.snapsos.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.NotificationUtils;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
        if (prefs.getBoolean("on", false)) {
            try {
                NotificationUtils.startWatchService(context);
            } catch (Exception e) {
                // a failed start on boot is ignored
            }
        }
    }
}
