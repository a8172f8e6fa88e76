/*
 * Handles Firebase Cloud Messaging events. onNewToken saves a new token and, when url, anon and
 * key are all stored, uploads it on a new thread. onMessageReceived first fills message.data from
 * the string extras if it is null, then acts only when ss is "1". It works out a priority for
 * logging, then takes one of three paths. A group note is shown once, an sos is handed to the
 * running WatchService's handler, and otherwise a notification opening MainActivity is posted if
 * NotificationUtils.wake returns false.
 */
package qa.snapsos.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Set;

import unnamed.Checks;
import unnamed.CollectionUtils;
import unnamed.EmptySetHolder;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannels;
import unnamed.IndexedMap;
import unnamed.NotificationUtils;
import unnamed.PollTask;
import unnamed.SosRunnable;
import unnamed.TokenUpload;
import unnamed.TypedPair;

public final class PushService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(String token) {
        SharedPreferences prefs = this.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
        // The token is saved before the other keys are checked, so it is kept even when one of
        // url, anon or key is missing and no upload starts.
        prefs.edit().putString("push_token", token).apply();
        String base = prefs.getString("url", null);
        if (base != null) {
            String anon = prefs.getString("anon", null);
            if (anon != null) {
                String user = prefs.getString("key", null);
                if (user != null) {
                    new Thread(new TokenUpload(base, anon, user, token, 4)).start();
                }
            }
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // build the data map from the string extras, skipping the transport keys
        if (message.data == null) {
            BaseBundle extras = message.bundle;
            IndexedMap collected = new IndexedMap(0);
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only String values are kept. For example, extras {from: "x", alert: "a1", n: 5}
                // give {alert: "a1"}. Setting message.data means later calls reuse the map.
                if (value instanceof String) {
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        collected.put(key, (String) value);
                    }
                }
            }
            message.data = collected;
        }

        IndexedMap data = message.data;
        // A message whose ss is anything but "1" is dropped with nothing logged.
        if (Checks.equal(data.get("ss"), "1")) {
            Object kind = data.get("kind");
            Object alert = data.get("alert");
            Object round = data.get("round");

            // 1 = high, 2 = normal, 0 = unknown
            BaseBundle extras = message.bundle;
            String priority = extras.getString("google.delivered_priority");
            // google.delivered_priority wins when present. Without it, google.priority_reduced "1"
            // forces 2, otherwise google.priority decides. For example, delivered absent, reduced
            // "0" and priority "high" give 1, while a value like "low" gives 0. prio only feeds
            // the log line.
            int prio;
            if (priority == null && "1".equals(extras.getString("google.priority_reduced"))) {
                prio = 2;
            } else {
                if (priority == null) {
                    priority = extras.getString("google.priority");
                }
                if ("high".equals(priority)) {
                    prio = 1;
                } else if (!"normal".equals(priority)) {
                    prio = 0;
                } else {
                    prio = 2;
                }
            }

            Log.i("SnapSOSWatch", "push " + kind + " " + alert + " round " + round + " prio " + prio);

            // This check comes before both the note and push paths, so while it reports true, no
            // ss = 1 message yields more than the two log lines.
            if (NotificationUtils.isAlertPending(this.getApplicationContext())) {
                Log.i("SnapSOSWatch", "push ignored: the app was closed by the member");
                return;
            }

            if (Checks.equal(data.get("note"), "1")) {
                Context context = this.getApplicationContext();
                String noteId = (String) data.get("id");
                // A note lacking id or kind, or one already recorded, ends the method with nothing
                // shown; the non-note branch is not taken.
                if (noteId != null) {
                    String noteKind = (String) data.get("kind");
                    if (noteKind != null) {
                        SharedPreferences prefs = context.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
                        Set<String> stored = prefs.getStringSet("told_notes", EmptySetHolder.SET);
                        // A copy is edited rather than the set returned by getStringSet, which
                        // must not be modified, and putStringSet stores the copy.
                        Set told = CollectionUtils.toMutableSet(stored != null ? stored : EmptySetHolder.SET);
                        // each note is shown only once
                        if (told.add(noteId + ":" + noteKind)) {
                            prefs.edit().putStringSet("told_notes", told).apply();
                            String name = (String) data.get("name");
                            String group = (String) data.get("group");
                            TypedPair<String, String> content = NotificationUtils.buildJoinNotificationContent(context, noteKind,
                                    name == null ? "" : name, group == null ? "" : group, null);
                            // When no content is built for this kind, the push's own title and
                            // body are used, defaulting to "SnapSOS" and an empty body.
                            if (content == null) {
                                String pushTitle = (String) data.get("title");
                                String pushBody = (String) data.get("body");
                                content = new TypedPair<>(pushTitle == null ? "SnapSOS" : pushTitle,
                                        pushBody == null ? "" : pushBody);
                            }

                            String body = content.second;
                            String title = content.first;
                            // Join requests go to their own notification with the group and note
                            // ids; every other kind gets the generic one below.
                            if (noteKind.equals("join_request")) {
                                String groupId = (String) data.get("group_id");
                                NotificationUtils.showJoinRequestNotification(context, groupId == null ? "" : groupId,
                                        noteId, title, body);
                                return;
                            }

                            String groupId = (String) data.get("group_id");
                            // Group g1 gives "join:g1". Its hashCode is both request code and
                            // notification id, so a later note for the same group replaces the
                            // earlier one, and FLAG_UPDATE_CURRENT refreshes its extras. With no
                            // ring extra, tapping it makes handleIntent stop the siren.
                            String ref = "join:".concat(groupId == null ? "" : groupId);
                            Intent intent = new Intent(context, MainActivity.class).putExtra("alert_id", ref)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pending = PendingIntent.getActivity(context, ref.hashCode(), intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationChannels.createChannels(context);
                            NotificationBuilder b = new NotificationBuilder(context, "reports");
                            b.notification.icon = R.drawable.ic_stat_sos;
                            b.contentTitle = NotificationBuilder.limitLength(title);
                            b.contentText = NotificationBuilder.limitLength(body);
                            b.priority = Notification.PRIORITY_HIGH;
                            b.contentIntent = pending;
                            b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                            Notification notification = b.build();
                            // A failed post is only logged; the note is already saved in
                            // told_notes, so it is not shown again later.
                            try {
                                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.notify(ref.hashCode(), notification);
                            } catch (Exception e) {
                                Log.w("SnapSOSWatch", "join note: " + e);
                            }
                            return;
                        }
                    }
                }
            } else {
                WatchService service = WatchService.instance;
                // Needs the running flag, a live instance and kind "sos". SosRunnable is queued
                // first; the poll task is then removed and re-posted, so one copy runs right after
                // it on the same handler. No notification is made here.
                if (Checks.equal(data.get("kind"), "sos") && WatchService.running && service != null) {
                    Handler handler = service.handler;
                    handler.post(new SosRunnable(10, data, service));
                    PollTask pollTask = service.pollTask;
                    handler.removeCallbacks(pollTask);
                    handler.post(pollTask);
                    return;
                }

                // A notification is posted only when wake returns false and the push carries an
                // alert id.
                if (!NotificationUtils.wake(this.getApplicationContext())) {
                    String alertId = (String) data.get("alert");
                    if (alertId != null) {
                        Intent intent = new Intent(this, MainActivity.class).putExtra("alert_id", alertId)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The alert id's hashCode keys both the PendingIntent and the
                        // notification, so repeated pushes for one alert replace each other.
                        PendingIntent pi = PendingIntent.getActivity(this, alertId.hashCode(), intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationChannels.createChannels(this);
                        // sos pushes use the sos_alarm channel with alarm category; any other kind
                        // uses reports with message category.
                        NotificationBuilder b = new NotificationBuilder(this,
                                Checks.equal(data.get("kind"), "sos") ? "sos_alarm" : "reports");
                        b.notification.icon = R.drawable.ic_stat_sos;
                        String title = (String) data.get("title");
                        b.contentTitle = NotificationBuilder.limitLength(title != null ? title : "SnapSOS");
                        String body = (String) data.get("body");
                        b.contentText = NotificationBuilder.limitLength(body != null ? body : "");
                        b.priority = Notification.PRIORITY_MAX;
                        b.category = Checks.equal(data.get("kind"), "sos") ? Notification.CATEGORY_ALARM : Notification.CATEGORY_MESSAGE;
                        b.contentIntent = pi;
                        b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        Notification notification = b.build();
                        // A failure to post is logged and ignored.
                        try {
                            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(alertId.hashCode(), notification);
                        } catch (Exception e) {
                            Log.w("SnapSOSWatch", "push note: " + e);
                        }
                    }
                }
            }
        }
    }
}
