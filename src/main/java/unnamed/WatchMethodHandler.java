/*
 * Answers platform method calls on behalf of a MainActivity, with kind choosing between two call
 * sets. Kind 0 serves the watch service: battery optimization state, starting and stopping the
 * service, ring settings in the activity's private preferences, alarm state, the alert the
 * activity was opened for, and the battery level. Any other kind serves the alarm stream volume,
 * with "loud" and "quiet" sharing activity.savedAlarmVolume. Each call replies once through
 * result. Unknown names reply notImplemented, and any exception becomes an error reply.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import java.util.Map;

import qa.snapsos.app.MainActivity;
import qa.snapsos.app.WatchService;

public final class WatchMethodHandler implements PlatformCallHandler {
    /**
     * 0 selects the watch calls; every other value selects the alarm volume calls.
     */
    public final int kind;
    public final MainActivity activity;

    public WatchMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(PlatformCall call, PlatformResult result) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                try {
                    switch (call.method) {
                        case "batteryFree": {
                            PowerManager power = (PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE);
                            // Replies true when the package is exempt from battery optimizations.
                            result.success(power.isIgnoringBatteryOptimizations(mainActivity.getPackageName()));
                            return;
                        }
                        case "running": {
                            // The service's static running flag is replied as it stands at call
                            // time.
                            result.success(WatchService.running);
                            return;
                        }
                        case "stopAlarm": {
                            WatchService instance = WatchService.instance;
                            // Without a live service instance there is no siren to stop, yet the
                            // reply is still true.
                            if (instance != null) {
                                instance.stopSiren();
                            }
                            result.success(true);
                            return;
                        }
                        case "ringSilent": {
                            // Stores true only when the on argument equals Boolean.TRUE; a
                            // missing, null or other value stores false.
                            mainActivity.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit().putBoolean("ring_silent", Checks.equal(call.argument("on"), Boolean.TRUE)).apply();
                            result.success(true);
                            return;
                        }
                        case "ringClosed": {
                            mainActivity.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit().putBoolean("ring_closed", Checks.equal(call.argument("on"), Boolean.TRUE)).apply();
                            result.success(true);
                            return;
                        }
                        case "poke": {
                            // The reply is whatever NotificationUtils.wake returns.
                            result.success(NotificationUtils.wake(mainActivity.getApplicationContext()));
                            return;
                        }
                        case "stop": {
                            // The stored on flag is cleared along with the stop request, and true
                            // is replied whatever stopService returns.
                            mainActivity.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit().putBoolean("on", false).apply();
                            mainActivity.stopService(new Intent(mainActivity.getApplicationContext(), WatchService.class));
                            result.success(true);
                            return;
                        }
                        case "start": {
                            // Arguments are stored as given; a null value removes that key.
                            // apply() updates the in-memory preferences at once, so the service
                            // started below already sees url, anon, key and on.
                            mainActivity.getSharedPreferences("snapsos_watch", Context.MODE_PRIVATE).edit()
                                    .putString("url", (String) call.argument("url"))
                                    .putString("anon", (String) call.argument("anon"))
                                    .putString("key", (String) call.argument("key")).putBoolean("on", true).apply();
                            NotificationUtils.startWatchService(mainActivity.getApplicationContext());
                            result.success(true);
                            return;
                        }
                        case "alarmRinging": {
                            WatchService instance = WatchService.instance;
                            // Ringing means a service instance exists and its siren field is set.
                            result.success(instance != null && instance.siren != null);
                            return;
                        }
                        case "openedFor": {
                            Map map = null;
                            // Without an alert id the reply is null; otherwise it maps id and
                            // ringing.
                            if (mainActivity.alertId != null) {
                                map = MapBuilders.mapOf(new TypedPair<>("id", mainActivity.alertId),
                                        new TypedPair<>("ringing", mainActivity.ringing));
                            }
                            result.success(map);
                            // Cleared after replying, so the alert is reported once, and a second
                            // call right after replies null.
                            mainActivity.alertId = null;
                            return;
                        }
                        case "battery": {
                            BatteryManager battery = (BatteryManager) mainActivity.getSystemService(Context.BATTERY_SERVICE);
                            // The capacity is read; values outside 0 to 100 are replied as null.
                            int capacity = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                            result.success((capacity < 0 || capacity >= 101) ? null : Integer.valueOf(capacity));
                            return;
                        }
                        default:
                            break;
                    }
                    // Reached only by names with no case, through the default break.
                    result.notImplemented();
                    return;
                } catch (Exception e) {
                    // Any exception from a case becomes an error with code watch, including a
                    // failed String cast of an argument. The error's message may be null.
                    result.error("watch", e.getMessage(), null);
                    return;
                }
            }
            default: {
                MainActivity mainActivity = this.activity;
                AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                try {
                    String method = call.method;
                    // The name is matched by its hash first and then confirmed with equals, so
                    // another name that shares a hash still ends at notImplemented.
                    int hashCode = method.hashCode();
                    if (hashCode != -1812703406) {
                        if (hashCode != 3327826) {
                            if (hashCode != 107947572 || !method.equals("quiet")) {
                                result.notImplemented();
                                return;
                            }
                            // savedAlarmVolume holds the alarm stream's volume saved by "loud".
                            // Restore it if present, then clear it. A failed restore is ignored
                            // and the reply is still true.
                            Integer previousVolume = this.activity.savedAlarmVolume;
                            if (previousVolume != null) {
                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, previousVolume, 0);
                                } catch (Exception ignored) {
                                }
                            }
                            // Cleared whether or not a volume was saved, so the next loud call
                            // saves a fresh one.
                            this.activity.savedAlarmVolume = null;
                            result.success(true);
                            return;
                        } else if (!method.equals("loud")) {
                            result.notImplemented();
                            return;
                        } else {
                            // Saved only when nothing is saved yet, so repeated loud calls keep
                            // the first volume. At volume 3, loud saves 3 and raises the stream to
                            // its maximum; a second loud leaves 3 saved, and quiet restores 3.
                            if (this.activity.savedAlarmVolume == null) {
                                this.activity.savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                            }
                            try {
                                // Raises the alarm stream to its maximum with no flags, and a
                                // failure here is ignored.
                                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                            } catch (Exception ignored) {
                            }
                            // The volume is read after the raise, so a failed raise shows up as a
                            // lower number. ringer is the raw ringer mode value.
                            result.success(MapBuilders.mapOf(
                                    new TypedPair<>("volume", audioManager.getStreamVolume(AudioManager.STREAM_ALARM)),
                                    new TypedPair<>("ringer", audioManager.getRingerMode())));
                            return;
                        }
                    } else if (!method.equals("soundMode")) {
                        result.notImplemented();
                        return;
                    } else {
                        // The ringer mode name and the do-not-disturb state both come from
                        // NotificationUtils.
                        result.success(MapBuilders.mapOf(
                                new TypedPair<>("ringer", NotificationUtils.getRingerModeName(mainActivity)),
                                new TypedPair<>("dnd", NotificationUtils.isDoNotDisturbOn(mainActivity))));
                        return;
                    }
                } catch (Exception e) {
                    // Errors in the volume calls carry code alarm, with the exception's message as
                    // text.
                    result.error("alarm", e.getMessage(), null);
                    return;
                }
            }
        }
    }
}
