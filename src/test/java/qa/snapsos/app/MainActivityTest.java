/*
 * Robolectric tests of MainActivity's method channels and launch handling. They check replies, the
 * preferences the app writes, started and stopped services, and the siren. Each test calls launch
 * first, and call then goes through the activity's messenger. ringingService supplies a
 * WatchService with a fresh siren; tearDown destroys it and resets the static running flag so no
 * state leaks into the next test.
 */
package qa.snapsos.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.ReplyResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String WATCH = "qa.snapsos.app/watch";
    static final String ALARM = "qa.snapsos.app/alarm";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes, so tests seed and read its settings directly.
     */
    final SharedPreferences prefs = app.getSharedPreferences("snapsos_watch", 0);
    ActivityController<MainActivity> controller;
    ServiceController<WatchService> service;

    MainActivity launch(Intent intent) {
        // Seeding app_closed as true lets each test see the launch clear it.
        prefs.edit().putBoolean("app_closed", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    ReplyResult call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come as alternating keys and values. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-string key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return controller.get().messenger.invoke(channel, method, args);
    }

    WatchService ringingService() {
        // The service is created once per test; later calls only give it a new MediaPlayer, so a
        // test can see whether the app cleared the siren again.
        if (service == null) service = Robolectric.buildService(WatchService.class).create();
        service.get().siren = new MediaPlayer();
        return service.get();
    }

    Map<?, ?> map(Object... keyValues) {
        Map<Object, Object> map = new HashMap<>();
        // Expected replies are HashMaps compared by Map equality, so entry order does not matter.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // running is static, so it has to be reset by hand.
        WatchService.running = false;
    }

    @Test
    public void launchClearsAppClosedAndAnswersTheAlertOnce() {
        launch(new Intent(app, MainActivity.class).putExtra("alert_id", "a1").putExtra("ring", true));
        assertFalse(prefs.getBoolean("app_closed", true));
        // openedFor hands out the launch alert once: a1 with ringing true, then null.
        assertEquals(map("id", "a1", "ringing", true), call(WATCH, "openedFor").reply);
        assertNull(call(WATCH, "openedFor").reply);
        prefs.edit().putBoolean("app_closed", true).commit();
        // Pausing and resuming clears app_closed again, so resume, not only the first launch,
        // marks the app open.
        controller.pause().resume();
        assertFalse(prefs.getBoolean("app_closed", true));
    }

    @Test
    public void alertWithoutRingStopsTheSiren() {
        WatchService watch = ringingService();
        launch(new Intent(app, MainActivity.class).putExtra("alert_id", "a1"));
        // An alert_id without ring true nulls the siren, both at launch and on a new intent.
        assertNull(watch.siren);
        ringingService();
        controller.newIntent(new Intent().putExtra("alert_id", "a2"));
        assertNull(watch.siren);
        // The reply now reports the newer alert a2 with ringing false.
        assertEquals(map("id", "a2", "ringing", false), call(WATCH, "openedFor").reply);
        // An intent without alert_id leaves the siren and the alert alone.
        ringingService();
        controller.newIntent(new Intent().putExtra("ring", false));
        assertNotNull(watch.siren);
        assertNull(call(WATCH, "openedFor").reply);
    }

    @Test
    public void watchChannelStartsAndStopsTheWatch() {
        launch(null);
        // start saves url, anon and key, sets on and starts WatchService.
        assertEquals(true, call(WATCH, "start", "url", "u", "anon", "a", "key", "k").reply);
        assertEquals("u a k", prefs.getString("url", "") + " " + prefs.getString("anon", "") + " "
            + prefs.getString("key", ""));
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // running is false here, since no service was created.
        assertEquals(false, call(WATCH, "running").reply);
        // stop clears on and stops the service.
        assertEquals(true, call(WATCH, "stop").reply);
        assertFalse(prefs.getBoolean("on", true));
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void watchChannelPokesRingsAndStores() {
        launch(null);
        // poke: off -> false; on -> starts the watch; running -> polls at once.
        assertEquals(false, call(WATCH, "poke").reply);
        prefs.edit().putBoolean("on", true).commit();
        assertEquals(true, call(WATCH, "poke").reply);
        assertNotNull(shadowOf(app).getNextStartedService());
        WatchService watch = ringingService();
        // ringingService only creates the service, so the test sets running itself.
        WatchService.running = true;
        assertEquals(true, call(WATCH, "poke").reply);
        // The poll ran on the watch thread and queued its next round.
        shadowOf(watch.thread.getLooper()).idle();
        assertTrue(watch.handler.hasCallbacks(watch.pollTask));
        // A poke while running starts no second service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(true, call(WATCH, "running").reply);
        assertEquals(true, call(WATCH, "alarmRinging").reply);
        assertEquals(true, call(WATCH, "stopAlarm").reply);
        // stopAlarm nulls the siren, so alarmRinging turns false.
        assertNull(watch.siren);
        assertEquals(false, call(WATCH, "alarmRinging").reply);
        // Only a real true is stored as true.
        call(WATCH, "ringSilent", "on", true);
        call(WATCH, "ringClosed", "on", "true");
        assertTrue(prefs.getBoolean("ring_silent", false));
        assertFalse(prefs.getBoolean("ring_closed", true));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
            .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // batteryFree reflects whether the app is exempt from battery optimizations.
        assertEquals(true, call(WATCH, "batteryFree").reply);
    }

    @Test
    public void watchChannelBatteryUnknownAndFailure() {
        launch(null);
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        assertEquals(100, call(WATCH, "battery").reply);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 101);
        // A capacity of 100 comes back as is, while 101 and -1 give a null reply.
        assertNull(call(WATCH, "battery").reply);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, -1);
        assertNull(call(WATCH, "battery").reply);
        // An unknown method is marked not implemented rather than failing.
        assertTrue(call(WATCH, "nope").notImplemented);
        // A non-string url makes start fail with error code watch, and on is not set true.
        ReplyResult failed = call(WATCH, "start", "url", 5);
        assertEquals("watch", failed.errorCode);
        assertFalse(prefs.getBoolean("on", false));
    }

    @Test
    public void alarmChannelRaisesAndRestoresTheVolume() {
        MainActivity activity = launch(null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Volume 2 is the level that loud must save and quiet must restore.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        // loud raises the alarm stream to its maximum and replies with that volume and the ringer
        // mode.
        assertEquals(map("volume", max, "ringer", AudioManager.RINGER_MODE_NORMAL), call(ALARM, "loud").reply);
        // A second loud keeps the first saved volume instead of saving the raised one.
        call(ALARM, "loud");
        assertEquals(Integer.valueOf(2), activity.savedAlarmVolume);
        // quiet restores the saved level and clears it.
        assertEquals(true, call(ALARM, "quiet").reply);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertNull(activity.savedAlarmVolume);
        // soundMode names the ringer mode and reports dnd.
        assertEquals(map("ringer", "normal", "dnd", false), call(ALARM, "soundMode").reply);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        // With policy access granted, a priority-only interruption filter counts as dnd.
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        assertEquals(map("ringer", "vibrate", "dnd", true), call(ALARM, "soundMode").reply);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals("silent", ((Map<?, ?>) call(ALARM, "soundMode").reply).get("ringer"));
        // The alarm channel has no ring method.
        assertTrue(call(ALARM, "ring").notImplemented);
    }

    @Test
    public void deviceInfoChannelAnswersUntilDestroyed() {
        launch(null);
        String channel = "dev.fluttercommunity.plus/device_info";
        // The device info channel answers from Build values such as the model.
        Map<?, ?> info = (Map<?, ?>) call(channel, "getDeviceInfo").reply;
        assertEquals(Build.MODEL, info.get("model"));
        assertTrue(call(channel, "getAndroidId").notImplemented);
        // After destroy, the channel's handler is gone from the messenger.
        controller.pause().stop().destroy();
        assertFalse(controller.get().messenger.handlers.containsKey(channel));
    }
}
