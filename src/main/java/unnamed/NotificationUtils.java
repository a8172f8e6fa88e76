/*
 * Static helpers for a watch service and its notifications. wake either reposts the running
 * service's poll task on its handler or starts the service when the saved watch preference is on.
 * isArabicLocale picks Arabic or English text for the join notifications, whose taps and actions
 * open MainActivity through PendingIntents that carry an alert_id extra. Most other members wrap
 * single platform calls on Notification.Builder, Location, AudioManager, receivers and files, and
 * isInstantApp caches its answer per application context.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import qa.snapsos.app.MainActivity;
import qa.snapsos.app.R;
import qa.snapsos.app.WatchService;

public abstract class NotificationUtils {

    /**
     * Calls the platform method that exists only from O on; startWatchService checks the release
     * before it calls this.
     */
    public static void startForegroundService(Context ctx, Intent it) {
        ctx.startForegroundService(it);
    }

    /**
     * Returns true when the poll task was rescheduled or a service start was requested. Returns
     * false when the service is not running and the "on" preference is false, or when the start
     * throws.
     */
    public static boolean wake(Context ctx) {

        WatchService s = WatchService.instance;
        if (s != null && WatchService.running) {
            PollTask pollTask = s.pollTask;
            Handler handler = s.handler;

            // A null handler throws Kotlin's UninitializedPropertyAccessException naming the
            // field, rather than a NullPointerException.
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
            }
            // Removing any queued copy of the poll task before posting leaves a single run queued,
            // which starts as soon as the handler reaches it.
            handler.removeCallbacks(pollTask);

            handler = s.handler;
            if (handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
            }
            handler.post(pollTask);

            return true;
        } else if (!ctx.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).getBoolean("on", false)) {
            return false;
        } else try {
            startWatchService(ctx);
            return true;
        } catch (Exception e) {
            // A failed start is logged, and wake then falls through to return false.
            Log.w("SnapSOSWatch", "wake: " + e);
        }
        return false;
    }

    /**
     * The language saved by the Flutter layer under flutter.lang decides. Only when it is missing
     * or empty does the device's default locale decide. For example, "en" gives false even on an
     * Arabic device, and "" on an Arabic device gives true.
     */
    public static boolean isArabicLocale(Context ctx) {
        String lang = ctx.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.lang", "");
        if (lang == null) {
            lang = "";
        }
        if (lang.equals("ar")) {
            return true;
        } else if (lang.length() == 0) {
            return Intrinsics.areEqual(Locale.getDefault().getLanguage(), "ar");
        } else {
            return false;
        }
    }

    /**
     * An alert counts as pending when app_closed is set and ring_closed is not; a missing key
     * counts as false.
     */
    public static boolean isAlertPending(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE);
        return p.getBoolean("app_closed", false) && !p.getBoolean("ring_closed", false);
    }

    public static Notification.Builder newBuilder(Context ctx, String channel) {
        return new Notification.Builder(ctx, channel);
    }

    public static Icon createAdaptiveIcon(Bitmap bmp) {
        return Icon.createWithAdaptiveBitmap(bmp);
    }
    /**
     * Do Not Disturb counts as on for any filter other than ALL or UNKNOWN, so PRIORITY, ALARMS
     * and NONE all return true.
     */
    public static boolean isDoNotDisturbOn(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        int f = nm.getCurrentInterruptionFilter();
        return !(f == NotificationManager.INTERRUPTION_FILTER_ALL
                || f == NotificationManager.INTERRUPTION_FILTER_UNKNOWN);
    }

    public static float getBearingAccuracyDegrees(Location loc) {
        return loc.getBearingAccuracyDegrees();
    }

    public static float getSpeedAccuracyMetersPerSecond(Location loc) {
        return loc.getSpeedAccuracyMetersPerSecond();
    }

    public static float getVerticalAccuracyMeters(Location loc) {
        return loc.getVerticalAccuracyMeters();
    }

    public static boolean hasBearingAccuracy(Location loc) {
        return loc.hasBearingAccuracy();
    }

    public static boolean hasSpeedAccuracy(Location loc) {
        return loc.hasSpeedAccuracy();
    }

    public static boolean hasVerticalAccuracy(Location loc) {
        return loc.hasVerticalAccuracy();
    }

    /**
     * Cache pair for isInstantApp: the stored answer is reused only while calls pass the same
     * application context object.
     */
    public static Context cachedContext;
    public static Boolean cachedInstantApp;

    /**
     * Synchronized so the two cache fields change together. Before O, the answer is whether the
     * instant-apps runtime class can be loaded; from O on, it comes from PackageManager. A call
     * with a different application context replaces the cached one.
     */
    public static synchronized boolean isInstantApp(Context ctx) {
        Context appContext = ctx.getApplicationContext();

        if (cachedContext != null && cachedInstantApp != null && cachedContext == appContext) {
            return cachedInstantApp;
        }
        // Clearing the answer first means that an exception below leaves the cache unusable, so
        // the next call recomputes instead of returning a stale value.
        NotificationUtils.cachedInstantApp = null;
        if (!AndroidVersion.isAtLeastO()) {
            try {
                ctx.getClassLoader()
                        .loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                NotificationUtils.cachedInstantApp = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                // Class is not found.
                NotificationUtils.cachedInstantApp = Boolean.FALSE;
            }
        } else {
            NotificationUtils.cachedInstantApp =
                    appContext.getPackageManager().isInstantApp();
        }
        NotificationUtils.cachedContext = appContext;
        return cachedInstantApp.booleanValue();
    }

    /**
     * Posts a high-priority, auto-cancelling notification on the "reports" channel, in Arabic or
     * English, with Approve and Reject actions. Tapping the body sends "join:" plus the alert id,
     * and each action sends "joindo:alertId:joinId:" followed by 1 or 0.
     */
    public static void showJoinRequestNotification(
            Context ctx, String alertId, String joinId, String title, String body) {
        boolean isAr = NotificationUtils.isArabicLocale(ctx);
        // The id comes from the join id's hash, so a repeat call for the same join reuses the same
        // notification id. id+1 and id+2 serve as the request codes of the two actions, keeping
        // the three PendingIntents apart because their intents differ only in extras.
        int id = ("join:" + joinId).hashCode();
        NotificationChannels.createChannels(ctx);
        NotificationBuilder b = new NotificationBuilder(ctx, "reports");
        b.notification.icon = R.drawable.ic_stat_sos;
        b.contentTitle = NotificationBuilder.limitLength(title);
        b.contentText = NotificationBuilder.limitLength(body);
        ExpandedTextStyle style = new ExpandedTextStyle(0);
        style.bigText = NotificationBuilder.limitLength(body);
        b.setStyle(style);
        b.priority = Notification.PRIORITY_HIGH;
        b.contentIntent = createPendingIntent(id, ctx, "join:" + alertId);

        b.addAction(
                0,
                createPendingIntent(id + 1, ctx, "joindo:" + alertId + ":" + joinId + ":1"),
                 isAr ? "موافقة" : "Approve"
        );
        b.addAction(
                0,
                createPendingIntent(id + 2, ctx, "joindo:" + alertId + ":" + joinId + ":0"),
                isAr ? "رفض" : "Reject"
        );

        b.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        Notification n = b.build();

        // Posting failures are logged and not rethrown.
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, n);
        } catch (Exception e) {
            Log.w("SnapSOSWatch", "join note: " + e);
        }
    }

    /**
     * The request code keeps PendingIntents apart. The flags are FLAG_IMMUTABLE and
     * FLAG_UPDATE_CURRENT, so an intent already held under the same code takes the new extra.
     */
    public final static PendingIntent createPendingIntent(int requestCode, Context ctx, String alertId) {
        // The extra carries whatever string the caller built, such as "joindo:a:j:1". NEW_TASK
        // lets the activity start from a non-activity context, and SINGLE_TOP reuses a
        // MainActivity already on top instead of stacking another.
        Intent intent = new Intent(ctx, MainActivity.class)
                .putExtra("alert_id", alertId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(ctx, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Replaces any existing dest file. Returns false on an IOException instead of throwing.
     */
    public final static boolean moveFile(File src, File dest) {
        try {
            Files.move(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException unused) {
            return false;
        }
    }

    /**
     * Registers with flags 0 and returns what the platform returns: the first matching sticky
     * broadcast, or null.
     */
    public final static Intent registerReceiverCompat(
            Context context,
            BroadcastReceiver receiver, IntentFilter filter, String permission,
            Handler scheduler) {
        return context.registerReceiver(
                receiver, filter, permission, scheduler, 0);
    }

    /**
     * Returns a localized title and body for six event types, and null for any other type. type
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    public final static TypedPair<String, String> buildJoinNotificationContent(
            Context ctx, String type, String userName, String groupName, String leadKind) {
        boolean isAr = isArabicLocale(ctx);
        String who = userName;
        // An empty user name is replaced by a placeholder; userName itself must not be null, since
        // length() is called on it.
        if (who.length() == 0) {
            if (isAr) {
                who = "(بدون اسم)";
            } else {
                who = "(no name)";
            }
        }

        // Isolate names so mixed-direction text renders correctly.
        String isolatedWho = "\u2068" + who + "\u2069";
        // An empty group name stays empty instead of becoming a bare pair of isolate marks.
        String isolatedGroup = groupName.length() == 0 ? "" : StringConcat.concat3("\u2068", groupName, "\u2069");
        // Any leadKind other than "video", including null, is described as a photo.
        String what = Intrinsics.areEqual(leadKind, "video") ? (isAr ? "مقطع" : "video")
                : (isAr ? "صورة" : "photo");

        String title = "";
        String body = "";

        switch (type) {
            case "join_request":

                title = (isAr ? "طلب انضمام جديد"
                        : "New join request");
                body = StringConcat.concat3(isolatedWho,
                        (isAr ? " يطلب الانضمام إلى "
                                : " asks to join "),
                        isolatedGroup);
                break;
            case "join_accepted":

                title = (isAr ? "تم قبولك في " : "You are in ") + isolatedGroup;
                body = (isAr ? StringConcat.concat3("قبل ", isolatedWho, " طلبك")
                        : isolatedWho + " accepted your request");
                break;
            case "join_refused":
                title = (isAr
                        ? StringConcat.concat3("رفض ", isolatedWho, " طلبك")
                        : isolatedWho + " said no to your request");
                body = (isAr
                        ? "لم يُقبل طلب انضمامك إلى " + isolatedGroup
                        : StringConcat.concat3("Your request to join ", isolatedGroup, " was not accepted"));
                break;
            case "delete_request":

                title = StringConcat.concat3(isolatedWho,
                        (isAr ? " يطلب حذف "
                                : " asks to delete a "),
                        what);
                body = isolatedGroup;
                break;
            case "delete_approved":

                title = StringConcat.concat3(
                        (isAr ? "تم حذف " : "The "),
                        what,
                        (isAr ? " لدى الجميع"
                                : " was deleted for everyone"));
                body = isolatedGroup;
                break;
            case "delete_refused":

                // In English, user "A" with kind "video" gives the title "A said no - the video
                // stays", with isolate marks around A; the Arabic form ends with the noun.
                title = (isAr ? "رفض " + isolatedWho + " حذف "
                        : isolatedWho + " said no - the ")
                        + what
                        + (isAr ? "" : " stays");
                body = isolatedGroup;
                break;
            default:
                return null;
        }

        return new TypedPair<>(title, body);
    }

    public static void disableBadgeIcon(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void clearSettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    /**
     * Any ringer mode other than silent or vibrate is reported as "normal".
     */
    public static String getRingerModeName(Context ctx) {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return "silent";
            case AudioManager.RINGER_MODE_VIBRATE:
                return "vibrate";
            default:
                return "normal";
        }
    }

    public static void applyColorized(Notification.Builder builder, boolean colorized) {
        builder.setColorized(colorized);
    }

    public static void applyGroupAlertBehavior(Notification.Builder builder, int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }

    public static void applyShortcutId(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    public static void applyTimeoutAfter(Notification.Builder builder, long durationMs) {
        builder.setTimeoutAfter(durationMs);
    }

    /**
     * From O on, this uses startForegroundService, which obliges the service to call
     * startForeground soon after it starts; older releases use startService.
     */
    public static void startWatchService(Context ctx) {
        Intent i = new Intent(ctx, WatchService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(ctx, i);
        } else {
            ctx.startService(i);
        }
    }
}
