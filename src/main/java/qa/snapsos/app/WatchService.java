/*
 * Runs a foreground service that, once the "snapsos_watch" preferences hold a url, anon and key,
 * posts pollTask to a private handler thread created in onCreate. It also offers two static
 * routines that POST to the server's watch RPCs. pollAlerts turns new alert rows into a loud or
 * quiet SOS through showAlarm, or a plain notice through showReport, and stops the siren when the
 * alert it rings is no longer open. pollNotes does the same for follow-up notes. Both routines
 * record the rows already shown in string sets in those preferences, so each row fires once across
 * restarts. The siren player, vibration, saved alarm volume and alertId are shared state that
 * showAlarm sets up and stopSiren undoes, from the stop action, pollAlerts or onDestroy.
 */
package qa.snapsos.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NotificationChannels;
import unnamed.CollectionUtils;
import unnamed.ExpandedTextStyle;
import unnamed.FlagRunnable;
import unnamed.NotificationBuilder;
import unnamed.NotificationUtils;
import unnamed.RangeUtils;
import unnamed.ReaderUtils;
import unnamed.PollTask;
import unnamed.TypedPair;
import unnamed.WatchRunnable;

/**
 * Foreground service that polls the watch endpoints and rings a siren
 * for new SOS alerts.
 */
public final class WatchService extends Service {

    /**
     * Set in onStartCommand the first time the service starts polling and cleared in onDestroy.
     * Later start commands therefore do not post pollTask again or take a second wake lock.
     */
    public static volatile boolean running;
    /**
     * The live service, set in onCreate and cleared in onDestroy; null while no service exists.
     */
    public static volatile WatchService instance;
    // Names of the tier ranks 1..4, shown next to the tier in an SOS title.
    public static final List<String> TIER_RANKS =
        Arrays.asList("most serious", "serious", "less serious", "least serious");

    /**
     * Background looper thread named "snapsos-watch". pollTask, sirenTimeout and any other posted
     * work run here, not on the main thread.
     */
    public HandlerThread thread;
    public Handler handler;
    /**
     * Id of the alert whose loud notification was last shown. It is set only on the ringing path
     * of showAlarm, and pollAlerts compares it with incoming rows to tell whether that alert is
     * still open.
     */
    public volatile String alertId;
    /**
     * Whether the row that set alertId was open at that time. pollAlerts stops the siren only when
     * this is true and no row keeps the alert open.
     */
    public volatile boolean alertOpen;
    /**
     * Alarm stream level read just before the siren forced its own level. stopSiren writes it back
     * and then sets it to null, so null means there is nothing to restore.
     */
    public Integer savedVolume;
    // Backstop that ends the siren; posted again each time the siren starts.
    public final WatchRunnable sirenTimeout = new WatchRunnable(this, 0);
    /**
     * The looping siren player. It is non-null only while it plays, and it is read and written
     * under the service's monitor, shared with the synchronized stopSiren.
     */
    public MediaPlayer siren;

    /**
     * Started service only; a null binder means clients cannot bind to it.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once before any onStartCommand. It builds the notification channels used by the
     * builders below and the handler that onStartCommand and showAlarm post to.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        NotificationChannels.createChannels(this);
        thread = new HandlerThread("snapsos-watch");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Clears running first and drops every queued callback so no poll or timeout runs on a service
     * that is going away. It then silences the siren and restores the volume, releases the wake
     * lock, and lets the thread finish its current message before quitting.
     */
    @Override
    public final void onDestroy() {
        running = false;
        instance = null;
        handler.removeCallbacksAndMessages(null);
        stopSiren();
        try {
            if (wakeLock != null) wakeLock.release();
        } catch (Exception ignored) {}
        thread.quitSafely();
        super.onDestroy();
    }

    /**
     * Partial wake lock that keeps the CPU running so polling continues with the screen off. It is
     * taken once per running period and released only in onDestroy.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible when the system restarts a sticky service; it is handled like
        // a normal start.
        String action = intent == null ? null : intent.getAction();
        // The action sent by the Stop button and by dismissing the alarm notification. It only
        // silences the siren and leaves polling and the foreground notice as they are.
        if ("qa.snapsos.app.STOP_ALARM".equals(action)) {
            stopSiren();
            return START_STICKY;
        }
        // A member who closed the app gets no alerts until it is opened again.
        if (NotificationUtils.isAlertPending(this)) {
            Log.i("SnapSOSWatch", "not starting: the app was closed by the member");
            // From Android O a service started with startForegroundService must call
            // startForeground soon after, or the system raises an error. A minimal notice is
            // posted under the same id 41 before stopping, and START_NOT_STICKY keeps the system
            // from restarting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // we were started for a foreground window - satisfy it then stop
                try {
                    NotificationBuilder bi = new NotificationBuilder(this, "watch_running");
                    bi.notification.icon = R.drawable.ic_stat_sos;
                    bi.contentTitle = NotificationBuilder.limitLength("SnapSOS");
                    bi.priority = Notification.PRIORITY_MIN;
                    Notification note = bi.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        startForeground(41, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else {
                        startForeground(41, note);
                    }
                } catch (Exception ignored) {}
            }
            stopSelf();
            return START_NOT_STICKY;
        }
        // Tapping the ongoing notice opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        Intent open = new Intent(this, MainActivity.class);
        PendingIntent tapToOpen = PendingIntent.getActivity(
            this, 0, open,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(this, "watch_running");
        builder.notification.icon = R.drawable.ic_stat_sos;
        builder.contentTitle = NotificationBuilder.limitLength("SnapSOS");
        builder.contentText = NotificationBuilder.limitLength("Ready for SOS alerts from your group");
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.contentIntent = tapToOpen;
        builder.priority = Notification.PRIORITY_MIN;

        Notification n = builder.build();
        // On Android 14 and later a foreground service must declare its type, hence the
        // special-use type. If the system refuses foreground start, the service stops itself
        // rather than keep running in the background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(41, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(41, n);
            }
        } catch (Exception e) {
            Log.w("SnapSOSWatch", "startForeground: " + e);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only the first start after creation takes the wake lock and posts pollTask. A second
        // start command just refreshes the foreground notice.
        if (!running) {
            running = true;
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // PARTIAL_WAKE_LOCK keeps only the CPU awake. It is acquired with no timeout, so
                // it is held until onDestroy releases it.
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "snapsos:watch");
                lock.acquire();
                wakeLock = lock;
            } catch (Exception ignored) {}
            handler.post(pollTask);
        }
        return START_STICKY;
    }

    /**
     * Created with 10 and this service; it is posted once to the handler in onStartCommand.
     */
    public final PollTask pollTask = new PollTask(10, this);

    /**
     * Reads the credentials, asks ss_watch for rows since half an hour ago, and shows each unseen
     * row. Any missing preference makes it return without a request. A non-200 answer is logged
     * and dropped. Checked exceptions are rethrown unchanged through sneakyThrow, so the caller
     * sees the original failure.
     */
    public static final void pollAlerts(WatchService service) {
        try {
            SharedPreferences prefs = service.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
            String base = prefs.getString("url", null);
            if (base == null) return;
            String anon = prefs.getString("anon", null);
            if (anon == null) return;
            String key = prefs.getString("key", null);
            if (key == null) return;

            // 1_800_000 ms is 30 minutes, so each request covers the last half hour in UTC.
            String since = formatUtc(System.currentTimeMillis() - 1_800_000L);
            // The anon value is sent both as apikey and as the bearer token. The member's key and
            // the since time travel in the JSON body as p_key and p_since.
            HttpURLConnection conn =
                (HttpURLConnection) new URL(base + "/rest/v1/rpc/ss_watch").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("apikey", anon);
            conn.setRequestProperty("Authorization", "Bearer " + anon);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject()
                    .put("p_key", key)
                    .put("p_since", since)
                    .toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the body and waits for the reply, bounded by the 10-second
            // timeouts above.
            int code = conn.getResponseCode();
            if (code != 200) {
                Log.w("SnapSOSWatch", "watch http " + code);
                conn.disconnect();
                return;
            }
            String body;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), StandardCharsets.UTF_8))) {
                body = ReaderUtils.readText(r);
            }
            conn.disconnect();
            // Records the time of the last successful reply. It is written before parsing, so a
            // reply that later fails to parse still counts as a successful contact.
            prefs.edit().putLong("last_ok", System.currentTimeMillis()).apply();

            JSONArray arr = new JSONArray(body);
            // Android does not allow the set returned by getStringSet to be changed, so it is
            // copied into a mutable set before new keys are added.
            Set<String> stored = prefs.getStringSet("told", Collections.<String>emptySet());
            Set<String> told = CollectionUtils.toMutableSet(
                stored != null ? stored : Collections.<String>emptySet());
            boolean stillOpen = false;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = arr.getJSONObject(i);
                String id = row.getString("id");
                int round = row.optInt("round", 0);
                boolean acked = row.optBoolean("acked", false);
                boolean open = row.optBoolean("open", false);
                // Checked before the told test so that rows already shown can still keep the
                // ringing alert marked as open.
                if (Objects.equals(id, service.alertId) && open && !acked) stillOpen = true;

                // A repeated round is told again under its own key.
                String toldKey = round > 0 ? id + ":" + round : id;
                // Example: id "a1" with round 0 has key "a1", while round 2 has key "a1:2", so
                // each new round rings again but a repeated poll of one round does not.
                if (told.contains(toldKey)) continue;
                told.add(toldKey);

                String kind = row.optString("kind");
                String sender = row.optString("sender_name", "Someone");
                String groupName = row.optString("group_name", "");
                Log.i("SnapSOSWatch", "new " + kind + " " + id + " round " + round + " from " + sender);

                // isNull guards against JSON null. A missing or null tier or tier_rank becomes 0,
                // and that gives no label.
                int tier = row.isNull("tier") ? 0 : row.optInt("tier", 0);
                int rank = row.isNull("tier_rank") ? 0 : row.optInt("tier_rank", 0);
                String tierLabel;
                // Only tiers 1 to 4 get a label. Example: tier 2 with rank 1 gives " Tier 2 (most
                // serious)". Tier 3 with rank 0 or 9 gives " Tier 3 ()", because a rank outside
                // 1..4 picks the empty text. Tier 5 gives no label.
                if (1 <= tier && tier < 5) {
                    int rankIndex = rank - 1;
                    tierLabel = " Tier " + tier + " ("
                        + (rankIndex >= 0 && rankIndex < TIER_RANKS.size()
                            ? TIER_RANKS.get(rankIndex) : "") + ")";
                } else {
                    tierLabel = "";
                }

                // An SOS nobody has acknowledged goes to showAlarm, an acknowledged SOS becomes a
                // report, and any other kind becomes a photo or video report.
                if (Objects.equals(kind, "sos") && !acked) {
                    // isNull is also true when lat is absent, so a row without coordinates reads
                    // "No GPS location".
                    String loc = row.isNull("lat") ? "No GPS location" : "Location: "
                        + row.optDouble("lat") + ", " + row.optDouble("lng");
                    String title = "SOS" + tierLabel + " from " + sender
                            + (round > 0 ? " (NOBODY ANSWERED - sent again)" : "");
                    // Lower-ranked tiers ring more quietly.
                    float volume = rank == 2 ? 0.85f : rank == 3 ? 0.7f : rank == 4 ? 0.55f : 1.0f;
                    service.showAlarm(id, title, groupName + " - " + loc, open, volume);
                    // A newly shown open SOS counts as still open. Without this, a first poll
                    // could stop the siren it just started.
                    if (open) stillOpen = true;
                } else if (Objects.equals(kind, "sos")) {
                    service.showReport(id, "SOS" + tierLabel + " from " + sender,
                        groupName + " - someone already answered");
                } else {
                    // Every kind other than "sos" and "photo" is worded as a video.
                    String verb = Objects.equals(kind, "photo") ? "Photo from " : "Video from ";
                    service.showReport(id, verb + sender, groupName);
                }
            }

            // The alert being rung was answered elsewhere: stop the siren.
            if (service.alertId != null && service.alertOpen && !stillOpen && service.siren != null) {
                Log.i("SnapSOSWatch", "SOS " + service.alertId + " answered elsewhere - siren off");
                service.stopSiren();
            }

            // Once more than 300 keys are stored, the set is sorted and only a tail of it is kept,
            // so the stored set stays bounded.
            if (told.size() > 300) {
                told = CollectionUtils.toMutableSet(CollectionUtils.keepLast(CollectionUtils.sorted(told)));
            }
            // Written after the loop. If the loop throws, none of this poll's keys are saved, and
            // those rows are shown again on the next poll.
            prefs.edit().putStringSet("told", told).apply();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Follow-up notes (join requests and decisions, other updates) from the
     * watch notes endpoint, polled separately from the SOS alerts.
     */
    public static final void pollNotes(WatchService service) {
        // Same credentials, request shape and failure handling as pollAlerts, against
        // ss_watch_notes with a one-hour window. Unlike pollAlerts, it neither logs a bad status
        // nor records last_ok.
        try {
            SharedPreferences prefs = service.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
            String base = prefs.getString("url", null);
            if (base == null) return;
            String anon = prefs.getString("anon", null);
            if (anon == null) return;
            String key = prefs.getString("key", null);
            if (key == null) return;

            // 1-hour window; the on-device dedupe keeps a row from firing twice.
            String since = formatUtc(System.currentTimeMillis() - 3_600_000L);
            HttpURLConnection conn = (HttpURLConnection)
                new URL(base + "/rest/v1/rpc/ss_watch_notes").openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("apikey", anon);
            conn.setRequestProperty("Authorization", "Bearer " + anon);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject()
                    .put("p_key", key)
                    .put("p_since", since)
                    .toString().getBytes(StandardCharsets.UTF_8));
            }
            // A non-200 reply ends this poll quietly; nothing is logged.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return;
            }
            String body;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), StandardCharsets.UTF_8))) {
                body = ReaderUtils.readText(r);
            }
            // Parsed before disconnect; the body has already been read in full into a string.
            JSONArray arr = new JSONArray(body);
            conn.disconnect();

            Set<String> stored = prefs.getStringSet("told_notes", Collections.<String>emptySet());
            Set<String> told = CollectionUtils.toMutableSet(
                stored != null ? stored : Collections.<String>emptySet());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject e = arr.getJSONObject(i);
                String noteKind = e.optString("kind");
                // Deduped by "id:kind", so several notes on one row each show.
                String eid = e.getString("id") + ":" + noteKind;
                // add returns false for a key already in the set, which skips the duplicate. The
                // key is kept even when no content is built for the note, so such a note is not
                // retried.
                if (!told.add(eid)) continue;
                String sender = e.optString("name", "Someone");
                String groupName = e.optString("group_name", "");
                TypedPair<String, String> content = NotificationUtils.buildJoinNotificationContent(service, noteKind, sender, groupName,
                    e.optString("media_kind"));
                // A null pair from buildJoinNotificationContent means this kind has nothing to
                // show.
                if (content == null) continue;
                String note = content.second;
                String title = content.first;
                // Join requests get their own notification through NotificationUtils, which
                // receives both the alert id and the note's row id.
                if (noteKind.equals("join_request")) {
                    NotificationUtils.showJoinRequestNotification(service, e.optString("alert_id"), e.getString("id"),
                        title, note);
                } else {
                    // Join decisions are filed under their own key prefix so they
                    // don't share a notification id with the alert's own notices.
                    String aid = e.optString("alert_id");
                    if (noteKind.startsWith("join_")) aid = "join:" + aid;
                    service.showReport(aid, title, note);
                }
            }
            // Bounded the same way as the alert keys in pollAlerts, at 300 entries.
            if (told.size() > 300) {
                told = CollectionUtils.toMutableSet(CollectionUtils.keepLast(CollectionUtils.sorted(told)));
            }
            prefs.edit().putStringSet("told_notes", told).apply();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, because that class is not thread-safe and the
     * two polls may run on different threads. The result is in UTC, to the second, with a literal
     * Z, and Locale.US keeps the digits ASCII.
     */
    public static String formatUtc(long millis) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Shows an SOS. When the member rings on silent, or the ringer is normal
     * and Do Not Disturb is off, this is a full alarm: a siren on the ALARM
     * stream at the given share of its maximum, plus vibration. Otherwise a
     * quiet notification only.
     */
    public final void showAlarm(String id, String title, String body, boolean open, float volume) {
        // Checked again here because an SOS can arrive after the app was closed while the service
        // keeps running.
        if (NotificationUtils.isAlertPending(this)) {
            Log.i("SnapSOSWatch", "SOS " + id + " not shown: the app was closed by the member");
            return;
        }
        // && binds tighter than ||, so the test reads: ring_silent is set, or the ringer is
        // "normal" with Do Not Disturb off.
        if (getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).getBoolean("ring_silent", false)
                || NotificationUtils.getRingerModeName(this).equals("normal")
                && !NotificationUtils.isDoNotDisturbOn(this)) {
            // Set before the siren starts, so pollAlerts later compares rows against this alert. A
            // second SOS that arrives while the siren plays takes over alertId without restarting
            // the siren.
            alertId = id;
            alertOpen = open;
            NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 7 is fixed, so every alarm shares one stop PendingIntent that returns
            // to onStartCommand with the STOP_ALARM action.
            Intent stopIntent = new Intent(this, WatchService.class)
                .setAction("qa.snapsos.app.STOP_ALARM");
            PendingIntent stop = PendingIntent.getService(
                this, 7, stopIntent, PendingIntent.FLAG_IMMUTABLE);

            // The notification id and both request codes come from the id's hashCode. Example: if
            // hashCode is 1000, the tap intent uses 1000 and the full-screen intent uses 1001.
            // PendingIntents that differ only in extras would otherwise be merged.
            PendingIntent tapToOpen = alertIntent(id.hashCode(), id, false);

            NotificationBuilder builder = new NotificationBuilder(this, "sos_alarm");
            builder.notification.icon = R.drawable.ic_stat_sos;
            builder.contentTitle = NotificationBuilder.limitLength(title);
            builder.contentText = NotificationBuilder.limitLength(body);
            ExpandedTextStyle big = new ExpandedTextStyle(0);
            big.bigText = NotificationBuilder.limitLength(body);
            builder.setStyle(big);
            builder.priority = Notification.PRIORITY_MAX;
            builder.category = Notification.CATEGORY_ALARM;
            builder.color = 0xFFD32F2F;
            builder.contentIntent = tapToOpen;
            // The full-screen intent carries ring=true, so MainActivity can tell a full-screen
            // launch from a tap.
            builder.fullScreenIntent = alertIntent(id.hashCode() + 1, id, true);
            builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
            // Dismissing the notification also stops the siren, through the same stop intent as
            // the action button.
            builder.notification.deleteIntent = stop;
            builder.addAction(0, stop, "Stop the alarm");
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
            Notification n = builder.build();
            nm.cancel(id.hashCode()); // a repeat is a new notification and rings again
            nm.notify(id.hashCode(), n);

            // Shares a monitor with stopSiren, so a stop cannot run between the null check and the
            // assignment of siren.
            synchronized (this) {
                if (siren == null) {
                    // The siren plays on the ALARM stream at the requested share of
                    // its maximum; the previous level is saved and restored later.
                    try {
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Saved only when no siren is playing, so a second alert cannot overwrite
                        // the level that will be restored.
                        savedVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
                        int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        // The share is clamped to 0.55..1.0. Example: max 7 and volume 0.7 gives
                        // ceil(4.9) = 5. Volume 0.55 gives ceil(3.85) = 4. Volume 0.3 is raised to
                        // 0.55.
                        float vol = volume < 0.55f ? 0.55f
                            : (volume > 1.0f ? 1.0f : volume);
                        // The coerceIn range 1..max keeps the level at least 1 and never above the
                        // stream maximum.
                        int level = RangeUtils.coerceIn((int) Math.ceil(max * vol), 1, max);
                        try { am.setStreamVolume(AudioManager.STREAM_ALARM, level, 0); }
                        catch (Exception ignored) {}
                        MediaPlayer mp = new MediaPlayer();
                        mp.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                        AssetFileDescriptor afd = getResources()
                            .openRawResourceFd(R.raw.alarm_siren);
                        mp.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                        // The descriptor can be closed once setDataSource has taken it.
                        afd.close();
                        mp.setLooping(true);
                        mp.prepare();
                        mp.start();
                        siren = mp;
                        Log.i("SnapSOSWatch", "siren playing on the alarm stream, volume "
                            + am.getStreamVolume(AudioManager.STREAM_ALARM) + "/"
                            + am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                    } catch (Exception e) {
                        Log.w("SnapSOSWatch", "siren: " + e);
                    }
                    try {
                        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // The pattern waits 0 ms, then vibrates 800 ms and pauses 300 ms, three
                        // times over. Repeat index 0 loops the whole pattern until the vibrator is
                        // cancelled in stopSiren.
                        long[] pat = {0, 800, 300, 800, 300, 800};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vib.vibrate(VibrationEffect.createWaveform(pat, 0));
                        } else {
                            vib.vibrate(pat, 0);
                        }
                    } catch (Exception ignored) {}
                    // backstop: never ring forever even if an ack is missed.
                    // removeCallbacks first so an earlier timer can't cut this ring short.
                    handler.removeCallbacks(sirenTimeout);
                    // 3 * 60_000 ms is three minutes, counted from this siren's start.
                    handler.postDelayed(sirenTimeout, 3 * 60_000L);
                }
            }
            return;
        }
        // Quiet path: the ringer is not normal, or Do Not Disturb is on, and the member did not
        // ask to ring on silent. alertId is not set here, so a quiet SOS never makes pollAlerts
        // stop the siren.
        String ringer = NotificationUtils.getRingerModeName(this);
        boolean dnd = NotificationUtils.isDoNotDisturbOn(this);
        Log.i("SnapSOSWatch", "SOS " + id + " quiet: ringer " + ringer + ", dnd " + dnd
            + ", member chose not to ring on silent");
        NotificationManager nm =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the "sos_quiet" channel and has no full-screen intent or stop action. Like the loud
        // path, it cancels first so a repeat round posts a new notification.
        NotificationBuilder builder = new NotificationBuilder(this, "sos_quiet");
        builder.notification.icon = R.drawable.ic_stat_sos;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        ExpandedTextStyle big = new ExpandedTextStyle(0);
        big.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(big);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.color = 0xFFD32F2F;
        builder.contentIntent = alertIntent(id.hashCode(), id, false);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        Notification n = builder.build();
        nm.cancel(id.hashCode());
        nm.notify(id.hashCode(), n);
    }

    /**
     * Opens MainActivity with alert_id and the ring flag as extras. FLAG_UPDATE_CURRENT replaces
     * the extras of an earlier PendingIntent that has the same request code.
     */
    public final PendingIntent alertIntent(int requestCode, String alertId, boolean launched) {
        Intent intent = new Intent(this, MainActivity.class)
            .putExtra("alert_id", alertId)
            .putExtra("ring", launched)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, requestCode, intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same id hashCode as showAlarm, so a report for an alert replaces that alert's alarm
     * notification. That is why pollNotes prefixes join decisions with "join:".
     */
    public final void showReport(String id, String title, String body) {
        NotificationManager nm =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationBuilder builder = new NotificationBuilder(this, "reports");
        builder.notification.icon = R.drawable.ic_stat_sos;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        builder.priority = Notification.PRIORITY_HIGH;
        builder.contentIntent = alertIntent(id.hashCode(), id, false);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        // Unlike showAlarm there is no cancel first, so the notification with this id is updated
        // in place.
        nm.notify(id.hashCode(), builder.build());
    }

    /**
     * Can be called when nothing is ringing: with siren and savedVolume both null, it only cancels
     * vibration. Each step catches its own exception, so one failure does not skip the volume
     * restore.
     */
    public final synchronized void stopSiren() {
        MediaPlayer player = siren;
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignored) {}
        }
        // Cleared even when stop or release threw, so the next SOS can start a new player.
        siren = null;
        try {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vib.cancel();
        } catch (Exception ignored) {}
        // Restore the phone's alarm volume to what it was before the siren
        // (we forced our own level above).
        Integer previous = savedVolume;
        if (previous != null) {
            try {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(AudioManager.STREAM_ALARM, previous, 0);
            } catch (Exception ignored) {}
        }
        // Cleared so a later stop, before any new siren, does not restore an old level.
        savedVolume = null;
    }

    /**
     * The member swiped the app away. Unless he chose to keep ringing when
     * the app is closed, it is marked closed and no alerts are shown until
     * it is opened again.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Called when the member swipes the app from recent tasks while this service runs.
        SharedPreferences prefs =
            getSharedPreferences("snapsos_watch", MODE_PRIVATE);
        final boolean keep = prefs.getBoolean("ring_closed", false);
        Log.i("SnapSOSWatch", "app closed by the member (task removed) - "
            + (keep ? "alerts kept (his choice)" : "no alerts until opened"));
        if (!keep) {
            // commit writes synchronously, so the closed flag is on disk before the process may be
            // killed.
            prefs.edit().putBoolean("app_closed", true).commit();
        }
        // Runs on a new thread with the keep choice and 1, separate from the handler thread.
        new Thread(new FlagRunnable(this, keep, 1)).start();
        super.onTaskRemoved(rootIntent);
    }

    // Rethrows any exception unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" without declaring
        // checked exceptions.
        throw (T) thrown;
    }

}
