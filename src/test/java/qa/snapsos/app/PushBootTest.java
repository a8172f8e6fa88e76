/*
 * Robolectric tests of PushService and the boot receiver, built on WatchTestBase's preferences,
 * server and notification helpers. They cover storing and uploading a new push token and showing a
 * note push once. They also cover ringing or waking the watch on an SOS push and dropping pushes
 * when the app is closed or ss is not 1. Boot must start the watch only when on is set.
 */
package qa.snapsos.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushBootTest extends WatchTestBase {

    PushService push(Intent i) {
        ServiceController<PushService> c = Robolectric.buildService(PushService.class).create();
        // With an intent, it is delivered as a start command; with null, the service is only
        // created, for direct calls.
        if (i != null) c.withIntent(i).startCommand(0, 1);
        return c.get();
    }

    static RemoteMessage msg(String... kv) {
        Bundle b = new Bundle();
        // ss is put first, so a later ss pair overrides it, as in the ss 2 case.
        b.putString("ss", "1");
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return new RemoteMessage(b);
    }

    void watchStarted(boolean yes) {
        Intent i = shadowOf(app).getNextStartedService();
        // Consumes the next started-service intent; false also passes when nothing was started.
        assertEquals(yes, i != null && i.getComponent().getClassName().equals(WatchService.class.getName()));
    }

    @Test
    public void newTokenIsStoredAndSent() throws Exception {
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        assertEquals("t1", prefs.getString("push_token", null));
        // The upload runs off the test thread, so the test waits until the server records the
        // token under m1.
        waitFor(() -> server.tokens.containsKey("m1"));
        assertEquals("t1", server.tokens.get("m1"));
    }

    @Test
    public void tokenNotSentWithoutSettings() throws Exception {
        PushService p = push(null);
        for (String k : new String[] {"url", "anon", "key"}) {
            save();
            prefs.edit().remove(k).commit();
            // Each pass saves the settings, drops one of them, then expects the token to be stored
            // anyway.
            p.onNewToken(k);
            assertEquals(k, prefs.getString("push_token", null));
        }
        // The pause gives any upload time to reach the server before the test counts zero
        // requests.
        Thread.sleep(300);
        assertEquals(0, server.requests);
    }

    @Test
    public void pushNoteShowsOncePerIdAndKind() {
        Intent i = new Intent().putExtras(msg("note", "1", "id", "n1", "kind", "join_accepted", "name", "Omar",
            "group", "Fam", "group_id", "g1").bundle);
        PushService p = push(i);
        assertEquals("reports|You are in Fam|Omar accepted your request", tt(n("join:g1")));
        nm.cancelAll();
        // Redelivering the same id and kind after clearing shows nothing, while the same id with
        // another kind shows again.
        p.onMessageReceived(new RemoteMessage(i.getExtras()));
        assertTrue(none());
        p.onMessageReceived(msg("note", "1", "id", "n1", "kind", "join_request"));
        assertEquals("Approve", n("join:n1").actions[0].title);
    }

    @Test
    public void sosPushRingsRunningWatchAndPolls() {
        start();
        push(null).onMessageReceived(msg("kind", "sos", "alert", "a9", "title", "Help"));
        later(0);
        assertEquals("sos_alarm|Help|", tt(n("a9")));
        // Once the queued work runs, the server has counted four requests.
        assertEquals(4, server.requests);
    }

    @Test
    public void pushWakesWatchOrNotifies() {
        PushService p = push(null);
        p.onMessageReceived(msg("kind", "sos", "alert", "a9"));
        // An SOS push while on but not running starts the watch and shows nothing itself.
        watchStarted(true);
        assertTrue(none());
        prefs.edit().putBoolean("on", false).commit();
        p.onMessageReceived(msg("kind", "sos", "alert", "a9"));
        p.onMessageReceived(msg("kind", "photo", "alert", "a8", "title", "Photo", "body", "b"));
        watchStarted(false);
        // With on false, the SOS is shown directly, with a default title and empty text.
        assertEquals("sos_alarm|SnapSOS|", tt(n("a9")));
        assertEquals("reports|Photo|b", tt(n("a8")));
    }

    @Test
    public void closedAppOrOtherSsDropped() {
        PushService p = push(null);
        // A push with ss 2, or any push while app_closed is set, is dropped: nothing starts,
        // nothing shows and told_notes is not written.
        p.onMessageReceived(msg("ss", "2", "kind", "sos", "alert", "a9"));
        prefs.edit().putBoolean("app_closed", true).commit();
        p.onMessageReceived(msg("kind", "sos", "alert", "a9"));
        p.onMessageReceived(msg("note", "1", "id", "n1", "kind", "join_accepted"));
        watchStarted(false);
        assertTrue(none());
        assertFalse(prefs.contains("told_notes"));
    }

    @Test
    public void bootStartsWatchOnlyWhenOn() {
        for (boolean on : new boolean[] {true, false}) {
            prefs.edit().putBoolean("on", on).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // The boot broadcast is delivered on the main looper, which must be idled before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            watchStarted(on);
        }
    }
}
