/*
 * Drives the watch service through its poll loop under Robolectric. Each test writes alert and
 * note rows into the backend's data file with rows(), then builds or starts the service. It
 * advances the service's worker looper with later() or calls pollAlerts and pollNotes directly,
 * and reads posted notifications back as "channel|title|text" through tt(). The checks cover the
 * 30-second poll cadence, the siren's volume, vibration, silent-mode rules and timed stop,
 * once-only reporting kept in preferences, failed or unconfigured polls, task removal, and a few
 * static helpers.
 */
package qa.snapsos.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static qa.snapsos.app.WatchService.*;
import static unnamed.NotificationUtils.*;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Vibrator;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import unnamed.TypedPair;

public class WatchServiceTest extends WatchTestBase {

    /**
     * Robolectric's shadow vibrator reports whether a vibration is still running, which is how the
     * tests see the siren's vibration start and stop.
     */
    boolean vibrating() {
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    /**
     * The alarm-stream volume after the siren sets it; the tests expect values up to 7, and 2
     * again once the earlier level is restored.
     */
    int vol() {
        return am.getStreamVolume(AudioManager.STREAM_ALARM);
    }

    /**
     * Builds one notes row with a trailing comma, which rows() strips before a closing bracket.
     * The kind text is pasted raw, so a caller can slip in extra fields, as
     * "delete_request,media_kind:video" does below.
     */
    static String note(String id, String kind, String alertId) {
        return "{id:" + id + ",kind:" + kind + ",name:Omar,group_name:Fam,alert_id:" + alertId + "},";
    }

    /**
     * start() runs the first poll at once, and the next one is due 30 seconds later on the
     * service's worker looper; each poll makes one alerts request and one notes request.
     */
    @Test
    public void startRunsForegroundAndPollsEvery30s() throws Exception {
        // The alert row has no id, so only the notes half of the first poll succeeds.
        rows("{kind:photo}", note("n1", "join_accepted", "g1"));
        start();
        Notification fg = shadowOf(svc).getLastForegroundNotification();
        // Id 41 on the watch_running channel shows the service went foreground before any polling.
        assertEquals(41, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals("watch_running|SnapSOS|Ready for SOS alerts from your group", tt(fg));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The alert row without an id fails pollAlerts; pollNotes still runs.
        assertTrue(ShadowLog.getLogsForTag("SnapSOSWatch").stream().anyMatch(l -> l.msg.startsWith("poll alerts: ")));
        // A join_accepted note is keyed by its alert_id, so it lands under "join:g1".
        assertNotNull(n("join:g1"));
        // Swapping in a valid photo row checks that the next poll reads the file anew.
        rows("{id:a3,kind:photo,sender_name:Sara}", "");
        // At 29 seconds only the first poll's two requests have reached the server.
        later(29);
        assertEquals(2, server.requests);
        // The 30-second mark triggers the second poll, which adds two more requests (four in all)
        // and posts the photo report.
        later(1);
        assertEquals("reports|Photo from Sara|", tt(n("a3")));
        assertEquals(4, server.requests);
    }

    /**
     * With app_closed set, the service stops itself on its first start command, never sets running
     * and never contacts the server.
     */
    @Test
    public void closedAppKeepsWatchOff() throws Exception {
        prefs.edit().putBoolean("app_closed", true).commit();
        start();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertFalse(running);
        assertEquals(0, server.requests);
    }

    /**
     * STOP_ALARM arrives as a second start command (startId 2) while a siren rings. It must drop
     * only the siren, leaving the service running with its poll task still queued.
     */
    @Test
    public void stopAlarmOnlySilencesTheSiren() {
        start();
        svc.showAlarm("a1", "SOS", "", true, 1f);
        ctl.withIntent(new Intent(app, WatchService.class).setAction("qa.snapsos.app.STOP_ALARM")).startCommand(0, 2);
        assertNull(svc.siren);
        assertTrue(running && svc.handler.hasCallbacks(svc.pollTask));
    }

    @Test
    public void newOpenSosRingsFullAlarm() throws Exception {
        // Starting at level 2 shows that the siren raised the level itself, here to 6 for rank 2.
        am.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        // round:1 adds the resend note to the title, tier 1 with rank 2 gives the "serious" label,
        // and lat and lng fill the text.
        rows("{id:a1,kind:sos,round:1,tier:1,tier_rank:2,sender_name:Sara,group_name:Fam,lat:25.5,lng:51.5,open:true}", "");
        start();
        Notification n = n("a1");
        assertEquals("sos_alarm|SOS Tier 1 (serious) from Sara (NOBODY ANSWERED - sent again)|Fam - Location: 25.5, 51.5", tt(n));
        // A ringing SOS carries a full-screen intent, with the stop action as its first button.
        assertNotNull(n.fullScreenIntent);
        assertEquals("Stop the alarm", n.actions[0].title);
        assertTrue(svc.siren.isPlaying() && vibrating());
        assertEquals(6, vol());
        // A successful poll stores a positive last_ok time.
        assertTrue(prefs.getLong("last_ok", 0) > 0);
    }

    @Test
    public void ringsOnSilentOnlyWhenAllowed() {
        create();
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        svc.showAlarm("q1", "t", "b", true, 1f);
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        nm.setInterruptionFilter(2); // priority only
        svc.showAlarm("q2", "t", "b", true, 1f);
        assertNull(svc.siren);
        assertEquals("sos_quiet|t|b", tt(n("q1")));
        assertEquals("sos_quiet|t|b", tt(n("q2")));
        prefs.edit().putBoolean("ring_silent", true).commit();
        svc.showAlarm("q3", "t", "b", true, 1f);
        assertEquals("sos_alarm|t|b", tt(n("q3")));
        assertNotNull(svc.siren);
    }

    /**
     * Rank sets the volume: rank 1 gives 7, 2 gives 6, 3 gives 5, 4 gives 4, and rank 0 still
     * gives 7 with an empty label in parentheses. Tier 5 gets no "Tier" part at all.
     */
    @Test
    public void tierLabelAndVolume() throws Exception {
        create();
        // tier, rank, alarm volume (of 7), label
        for (String c : new String[] {"117 Tier 1 (most serious)", "435 Tier 4 (less serious)",
                "244 Tier 2 (least serious)", "207 Tier 2 ()", "544"}) {
            // The first two digits double as the row id, so every case posts under its own key:
            // "11", "43", "24", "20", "54".
            String id = c.substring(0, 2);
            rows("{id:" + id + ",kind:sos,open:true,tier:" + c.charAt(0) + ",tier_rank:" + c.charAt(1) + "}", "");
            pollAlerts(svc);
            // The third digit is the expected volume; for example, "435" expects 5.
            assertEquals(c.charAt(2) - '0', vol());
            // With no sender and no lat or lng, the title says "Someone" and the text ends in "No
            // GPS location"; for "544" the label part is empty.
            assertEquals("sos_alarm|SOS" + c.substring(3) + " from Someone| - No GPS location", tt(n(id)));
            // Each case ends its siren so that the next row starts a new one at its own volume.
            svc.stopSiren();
        }
    }

    @Test
    public void rowsReportOnceAndAnsweredSirenStops() throws Exception {
        create();
        // a1 is open and unanswered, so it rings; a2 is answered and is only reported, as are the
        // photo and video rows.
        rows("{id:a1,kind:sos,open:true},{id:a2,kind:sos,acked:true,sender_name:Omar,group_name:Fam},"
            + "{id:a3,kind:photo,sender_name:Sara},{id:a4,kind:video,sender_name:Sara}", "");
        pollAlerts(svc);
        assertEquals("reports|SOS from Omar|Fam - someone already answered", tt(n("a2")));
        assertEquals("reports|Photo from Sara|", tt(n("a3")));
        assertEquals("reports|Video from Sara|", tt(n("a4")));
        // After the posts are cleared, the same rows post nothing, because each told row is
        // remembered in preferences; meanwhile a1's siren keeps ringing.
        nm.cancelAll();
        pollAlerts(svc);
        assertTrue(none());
        assertNotNull(svc.siren);
        // a1's resend is told anew; a1 is answered, so its siren stops.
        rows("{id:a1,kind:sos,round:1,acked:true}", "");
        pollAlerts(svc);
        assertEquals("reports|SOS from Someone| - someone already answered", tt(n("a1")));
        assertNull(svc.siren);
    }

    @Test
    public void failedOrUnsetPollChangesNothing() throws Exception {
        create();
        rows("{id:a3,kind:photo}", "");
        // With a wrong anon value the server refuses the one request, and the poll records nothing
        // and posts nothing.
        prefs.edit().putString("anon", "bad").commit();
        pollAlerts(svc);
        assertEquals(1, server.requests);
        // Each pass restores all three settings and then removes one. With url, anon or key
        // missing, the poll returns before making a request, so the count stays at 1.
        for (String k : new String[] {"url", "anon", "key"}) {
            save();
            prefs.edit().remove(k).commit();
            pollAlerts(svc);
        }
        assertEquals(1, server.requests);
        // Neither a failed poll nor a skipped one writes last_ok or the told set.
        assertFalse(prefs.contains("last_ok") || prefs.contains("told"));
        assertTrue(none());
    }

    @Test
    public void notesShowOncePerIdAndKind() throws Exception {
        create();
        // n2 appears twice with different kinds and both show, since a note is told once per
        // id-and-kind pair; n6 has a kind that has no text.
        String notes = note("n1", "join_request", "g1") + note("n2", "join_accepted", "g2") + note("n2", "join_refused", "g3")
            + note("n3", "delete_request,media_kind:video", "d1") + note("n4", "delete_approved", "d2")
            + note("n5", "delete_refused", "d3") + note("n6", "odd", "x");
        rows("", notes);
        pollNotes(svc);
        // A join_request is keyed by the note id and carries Approve and Reject actions. The other
        // join kinds use "join:" plus alert_id, and the delete kinds use alert_id alone.
        Notification j = n("join:n1");
        assertEquals("reports|New join request|Omar asks to join Fam", tt(j));
        assertEquals("Approve Reject", j.actions[0].title + " " + j.actions[1].title);
        assertEquals("reports|You are in Fam|Omar accepted your request", tt(n("join:g2")));
        assertEquals("reports|Omar said no to your request|Your request to join Fam was not accepted", tt(n("join:g3")));
        // media_kind video makes the text name a video; without it the delete texts say photo.
        assertEquals("reports|Omar asks to delete a video|Fam", tt(n("d1")));
        assertEquals("reports|The photo was deleted for everyone|Fam", tt(n("d2")));
        assertEquals("reports|Omar said no - the photo stays|Fam", tt(n("d3")));
        // Seven notes give six posts: the odd kind posts nothing but is still stored in told_notes
        // as "n6:odd", so it is not looked at again.
        assertEquals(6, shadowOf(nm).size());
        assertTrue(prefs.getStringSet("told_notes", null).contains("n6:odd"));
        nm.cancelAll();
        // Switching the app language to Arabic changes the texts posted by the next poll.
        lang("ar");
        // All earlier notes are already told, so only n7 posts.
        rows("", notes + note("n7", "join_request", "g1"));
        pollNotes(svc);
        j = n("join:n7");
        assertEquals(1, shadowOf(nm).size());
        assertEquals("reports|طلب انضمام جديد|Omar يطلب الانضمام إلى Fam", tt(j));
        assertEquals("موافقة رفض", j.actions[0].title + " " + j.actions[1].title);
    }

    @Test
    public void sirenBackstopRestoresVolume() {
        create();
        // Here the siren raises the alarm stream from 2 to 7.
        am.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        svc.showAlarm("a1", "SOS", "", true, 1f);
        assertEquals(7, vol());
        // The siren ends itself after exactly 180 seconds. It is still present at 179 and gone at
        // 180, with vibration stopped and the earlier level 2 restored.
        later(179);
        assertNotNull(svc.siren);
        later(1);
        assertNull(svc.siren);
        assertFalse(vibrating());
        assertEquals(2, vol());
    }

    @Test
    public void taskRemovedStopsUnlessRingClosed() throws Exception {
        start();
        // With ring_closed set, removing the task leaves the service running and app_closed unset.
        prefs.edit().putBoolean("ring_closed", true).commit();
        svc.onTaskRemoved(null);
        // The sleep gives a stop on another thread time to show up before the test asserts that
        // none happened.
        Thread.sleep(200);
        assertFalse(shadowOf(svc).isStoppedBySelf() || prefs.contains("app_closed"));
        prefs.edit().remove("ring_closed").commit();
        // Without ring_closed, app_closed is written at once but the stop happens later, so the
        // test polls for it with waitFor.
        svc.onTaskRemoved(null);
        assertTrue(prefs.getBoolean("app_closed", false));
        waitFor(() -> shadowOf(svc).isStoppedBySelf());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void instantAppCachedPerAppContext() {
        // isInstantApp caches its answer per application context.
        assertFalse(isInstantApp(app));
        // The package is marked instant only after the first check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        // The app context's cached false still wins.
        assertFalse(isInstantApp(app));
        // A wrapper that is its own application context is a new cache key, so the flag is read
        // afresh.
        assertTrue(isInstantApp(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        }));
    }

    @Test
    public void moveFileReplacesOrFails() throws Exception {
        // createTempFile creates both files, so b already exists.
        File a = File.createTempFile("mv_a", ""), b = File.createTempFile("mv_b", "");
        Files.writeString(a.toPath(), "new");
        // Moving onto the existing b replaces its content.
        assertTrue(moveFile(a, b));
        assertEquals("new", Files.readString(b.toPath()));
        // a no longer exists after the move, so a second move returns false rather than throwing.
        assertFalse(moveFile(a, b));
    }

    @Test
    public void joinContentArabicAndUnknown() {
        lang("ar");
        // Pairs of a kind and its expected Arabic "title|text" for a video, with the name and
        // group placed as shown.
        String[] want = {"join_accepted", "تم قبولك في Fam|قبل Layla طلبك", "join_refused", "رفض Layla طلبك|لم يُقبل طلب انضمامك إلى Fam",
            "delete_request", "Layla يطلب حذف مقطع|Fam", "delete_approved", "تم حذف مقطع لدى الجميع|Fam",
            "delete_refused", "رفض Layla حذف مقطع|Fam"};
        // Steps by two over the five pairs.
        for (int i = 0; i < 10; i += 2) {
            TypedPair p = buildJoinNotificationContent(app, want[i], "Layla", "Fam", "video");
            // Isolate marks are stripped the same way tt() strips them.
            assertEquals(want[i + 1], (p.first + "|" + p.second).replaceAll("[\u2068\u2069]", ""));
        }
        // An unknown kind gives null, which is why notesShowOncePerIdAndKind posts nothing for
        // "odd".
        assertNull(buildJoinNotificationContent(app, "odd", "x", "y", null));
    }
}
