/*
 * Robolectric run that drives the real MainActivity and WatchService end to end against a local
 * WatchServer. It prints what reached the member: the start reply, each notification and whether
 * the siren plays. The steps must stay in order: start over the watch channel, build the service
 * from the intent the app asked for, then drain the watch thread.
 */
package qa.snapsos.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.WatchServer;

/**
 * The start: runs the app in its host with the backend stand-in, polls once, and prints what the
 * member would see. Run on demand only: mvn -B -q test -Dtest=Launch [-Ddata=path/to/rows.json]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        String anon = "anon-local";
        // The server's data file comes from the data property, else a default path; the member key
        // comes from the key property.
        WatchServer server = new WatchServer(anon, Paths.get(System.getProperty("data", "stubs/server/watch.json")));
        // The device plays whatever the siren is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("url", server.url);
        args.put("anon", anon);
        args.put("key", System.getProperty("key", "member-1"));
        System.out.println("start -> " + activity.messenger.invoke("qa.snapsos.app/watch", "start", args).reply);
        // Android would start the service the app asked for; here the host does it.
        Intent started = shadowOf(app).getNextStartedService();
        // Builds the service from the exact intent the app started, creates it and delivers one
        // start command.
        ServiceController<WatchService> watch = Robolectric.buildService(WatchService.class, started).create().startCommand(0, 1);
        // Runs the poll already queued on the watch thread. The next round is delayed, so idle
        // returns.
        shadowOf(watch.get().thread.getLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println(n.getChannelId() + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // siren is null while nothing rings, hence the null check.
        System.out.println("siren playing: " + (watch.get().siren != null && watch.get().siren.isPlaying()));
        watch.destroy();
        server.close();
    }
}
