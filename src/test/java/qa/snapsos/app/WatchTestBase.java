/*
 * Shared fixture for the watch tests. setUp starts a WatchServer on a fresh temp data file, saves
 * the server url, anon value and member key that the service reads, and switches the watch on.
 * Tests then rewrite the data file with rows() while the service runs, build the service with
 * create() or start(), step its worker looper with later(), and look up posted notifications by
 * key. tearDown destroys the service, resets its static running and instance fields, closes the
 * server and deletes the file, so nothing carries into the next test.
 */
package qa.snapsos.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.AudioManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import unnamed.WatchServer;

// A backend on a temp data file, the saved watch settings, the watch service.
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final AudioManager am = app.getSystemService(AudioManager.class);
    /**
     * Holds the settings written by save(), the "on" switch, and the flags and told sets the tests
     * check.
     */
    final SharedPreferences prefs = app.getSharedPreferences("snapsos_watch", 0);
    Path data;
    WatchServer server;
    ServiceController<WatchService> ctl;
    WatchService svc;

    @Before
    public void setUp() throws Exception {
        // A fresh temp file per test; rows("", "") fills it with empty alert and note lists before
        // the server is built on it.
        data = Files.createTempFile("watch", ".json");
        rows("", "");
        server = new WatchServer("anon1", data);
        save();
        prefs.edit().putBoolean("on", true).commit();
        // Every media source reports a 1000 ms length, so the shadow player can prepare and play
        // the siren.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // ctl stays null in tests that never build the service.
        if (ctl != null) ctl.destroy();
        // These statics outlive a single test in the same JVM, so they are reset by hand.
        WatchService.running = false;
        WatchService.instance = null;
        server.close();
        Files.delete(data);
    }

    // As the app's start call saves them.
    void save() {
        // The key m1 matches the key that rows() writes into every row.
        prefs.edit().putString("url", server.url).putString("anon", "anon1").putString("key", "m1").commit();
    }

    // Flat rows in org.json's lenient syntax, each given member m1 and a time inside any window.
    void rows(String alerts, String notes) throws Exception {
        // For example, rows("{id:a}", "{id:n},") gives "[{id:a}],notes:[{id:n}]}" after the ",]"
        // fix. Every "{" then gets key and at prepended, and the outer "{alerts:" is added
        // afterwards, so it gets neither.
        String r = ("[" + alerts + "],notes:[" + notes + "]}").replace(",]", "]");
        Files.writeString(data, "{alerts:" + r.replace("{", "{key:m1,at:'2099-01-01T00:00:00Z',"));
    }

    void create() {
        // Runs onCreate only; no start command is sent.
        ctl = Robolectric.buildService(WatchService.class).create();
        svc = ctl.get();
    }

    void start() {
        create();
        ctl.startCommand(0, 1);
        // later(0) runs the tasks already due on the worker looper, such as the first poll.
        later(0);
    }

    void later(int seconds) {
        // Only the service's worker looper is advanced: the poll and siren timers run there, not
        // on the main looper.
        shadowOf(svc.thread.getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Notification n(String key) {
        // Notifications are posted with the hash of their key string as id, so keys such as
        // "join:g1" or "a1" are looked up by hashing.
        return shadowOf(nm).getNotification(key.hashCode());
    }

    boolean none() {
        return shadowOf(nm).size() == 0;
    }

    void lang(String l) {
        // The app language is read from this preferences file under "flutter.lang".
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.lang", l).commit();
    }

    // "channel|title|text" without the isolate marks around names.
    static String tt(Notification n) {
        return (n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT)).replaceAll("[\u2068\u2069]", "");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 300 × 10 ms, about 3 seconds, and returns quietly on timeout, so the caller
        // still has to assert the condition.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
    }
}
