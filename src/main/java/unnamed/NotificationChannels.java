/*
 * Creates every channel the app posts to in one call, each with an id, a name shown to the user,
 * and an importance.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The four channels the app posts on; creating an existing channel again changes nothing. */
public abstract class NotificationChannels {
    public static void createChannels(Context ctx) {
        // The channel APIs exist only from Android 8.0, so this method must run only there.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running watch uses minimum importance so that it stays unobtrusive, while the alert
        // channels use high importance.
        nm.createNotificationChannel(new NotificationChannel("watch_running", "Watch running",
                NotificationManager.IMPORTANCE_MIN));
        NotificationChannel alarm = new NotificationChannel("sos_alarm", "SOS alarm",
                NotificationManager.IMPORTANCE_HIGH);
        // The siren plays the alarm itself, on the alarm stream.
        alarm.setSound(null, null);
        nm.createNotificationChannel(alarm);
        // Unlike sos_alarm, this channel keeps its default sound.
        nm.createNotificationChannel(new NotificationChannel("sos_quiet", "SOS (quiet)",
                NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel("reports", "Reports",
                NotificationManager.IMPORTANCE_HIGH));
    }
}
